package milazo;

/**
 * Conversiones entre int y los bytes del protocolo.
 */
public class myCast
{
    /** The low 8 bits, so 155 becomes the byte 0x9B. */
    public static byte intToByte(int i)
    {
        return (byte) i;
    }
    /** Unsigned, 0..255. */
    public static int byteToInt(byte b)
    {
        // The mask undoes sign extension, so the byte 0x9B, which is -101, gives 155.
        return b & 0xFF;
    }
}
