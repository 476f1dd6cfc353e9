package milazo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * One voice message: the header from MilaZo.GetMessageInfo and the audio from
 * MilaZo.GetMessageAudioData.
 *
 * Header, little-endian: year (2 bytes), month 1-12, day, hour, minute, second, duration in
 * seconds (2 bytes), then the caller ID in ASCII up to the first 0 byte or the end. The audio is
 * G.711 A-law, 8000 samples a second, one byte a sample, mono.
 */
public class NVMMessage
{
    /**
     * One byte a frame, so the byte count given to the A-law stream is also its length in frames.
     */
    static final AudioFormat alawFormat = new AudioFormat(AudioFormat.Encoding.ALAW, 8000.0f, 8, 1, 1, 8000.0f, false);
    // The format AudioPlayer opens: signed 16-bit little-endian mono at 8000 Hz.
    static final AudioFormat pcmFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 8000.0f, 16, 1, 2, 8000.0f, false);
    /**
     * Bytes 0 to 8 hold the date and the duration, so the caller ID starts at 9.
     */
    static final int callerIDOffset = 9;
    byte[] headerData;
    byte[] rawAudioData;

    public NVMMessage()
    {
    }
    public void setHeaderData(byte[] data)
    {
        headerData = data;
    }
    public void setRawAudioData(byte[] data)
    {
        rawAudioData = data;
    }
    private int headerByte(int i)
    {
        return myCast.byteToInt(headerData[i]);
    }
    public String getCallerID()
    {
        // With no 0 byte the ID runs to the end of the header, and a 9-byte header gives an empty
        // ID.
        int end = callerIDOffset;
        while (end < headerData.length && headerData[end] != 0) end++;
        return new String(headerData, callerIDOffset, end - callerIDOffset, StandardCharsets.US_ASCII);
    }
    /**
     * The device's local time, so the date is built in the default time zone.
     */
    public Date GetCreationDate()
    {
        Calendar cal = Calendar.getInstance();
        // Zeroes the milliseconds, so equal headers give equal Dates.
        cal.clear();
        // The header month is 1-12 and Calendar's is 0-based. Example: 0xDE 0x07 gives a year of
        // 222 + 7*256 = 2014.
        cal.set(headerByte(0) + headerByte(1)*256, headerByte(2) - 1, headerByte(3), headerByte(4), headerByte(5), headerByte(6));
        return cal.getTime();
    }
    public int getDuracion()
    {
        // Example: 0x85 0x01 gives 133 + 1*256 = 389 seconds.
        return headerByte(7) + headerByte(8)*256;
    }
    private AudioInputStream getPCMStream()
    {
        AudioInputStream alaw = new AudioInputStream(new ByteArrayInputStream(rawAudioData), alawFormat, rawAudioData.length);
        // Decodes to 16 bits, so the PCM has twice the bytes: 4 A-law bytes give 8.
        return AudioSystem.getAudioInputStream(pcmFormat, alaw);
    }
    public byte[] getPCMAsBytes()
    {
        try
        {
            // Each call decodes rawAudioData anew.
            return getPCMStream().readAllBytes();
        }
        catch (IOException e)
        {
            // The stream reads from memory.
            throw new RuntimeException(e);
        }
    }
    public void saveAudioAsWav(String fileName) throws Exception
    {
        AudioSystem.write(getPCMStream(), AudioFileFormat.Type.WAVE, new File(fileName));
    }
}
