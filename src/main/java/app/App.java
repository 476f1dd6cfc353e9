/*
 * Builds the title shown for the application by joining its name with the major version and the
 * minor version padded to two digits, so minor 21 gives " v1.21" and minor 5 would give " v1.05".
 */
package app;

public class App 
{
    public static final int MajorVersion = 1;
    public static final int MinorVersion = 21;
    public static final String NombreApp = "Nexo NVM-4E - Manejo de mensajes por Red";
    
    public static String getVersionString()
    {
        String s = NombreApp + " v" + MajorVersion + ".";
        s += String.format("%1$02d", MinorVersion);
        return s;
    }
}
