/*
 * Gives NVMMessage hand-built headers and four A-law samples, then checks the parsed fields, the
 * decoded PCM bytes and the WAV file it writes.
 */
package milazo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Calendar;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NVMMessageTest
{
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    // G.711 A-law: 0xD5 and 0x55 are +8 and -8, 0xAA and 0x2A are +32256 and -32256.
    static final byte[] alaw = {(byte) 0xD5, 0x55, (byte) 0xAA, 0x2A};
    /**
     * Each decoded sample as two little-endian bytes: 8 is 08 00, -8 is F8 FF, 32256 = 0x7E00 is
     * 00 7E and -32256 = 0x8200 is 00 82.
     */
    static final byte[] pcm = {8, 0, -8, -1, 0, 0x7E, 0, (byte) 0x82};

    @Test
    public void headerGivesCallerIdDateAndDuration()
    {
        NVMMessage msg = new NVMMessage();
        // 2014-03-14 10:05:09, 389 seconds, caller ID "456" ended by a 0 byte.
        msg.setHeaderData(new byte[] {(byte) 0xDE, 0x07, 3, 14, 10, 5, 9, (byte) 0x85, 0x01, '4', '5', '6', 0, '9'});
        Calendar cal = Calendar.getInstance();
        cal.clear();
        // Calendar months start at 0, which GetCreationDate reaches by subtracting 1 from the
        // header's 3; both dates use the default time zone.
        cal.set(2014, Calendar.MARCH, 14, 10, 5, 9);
        assertEquals("456", msg.getCallerID());
        assertEquals(cal.getTime(), msg.GetCreationDate());
        assertEquals(389, msg.getDuracion());

        // Nine bytes with no caller ID: the scan stops at the end of the array and gives an empty
        // string.
        msg.setHeaderData(new byte[] {(byte) 0xDE, 0x07, 3, 14, 10, 5, 9, 0, 0});
        assertEquals("", msg.getCallerID());
    }

    @Test
    public void alawDecodesToSigned16BitLittleEndian()
    {
        NVMMessage msg = new NVMMessage();
        msg.setRawAudioData(alaw);
        assertArrayEquals(pcm, msg.getPCMAsBytes());
    }

    @Test
    public void savesTheAudioAsAWaveFile() throws Exception
    {
        NVMMessage msg = new NVMMessage();
        msg.setRawAudioData(alaw);
        File wav = new File(tmp.getRoot(), "m.wav");
        msg.saveAudioAsWav(wav.getPath());
        AudioInputStream in = AudioSystem.getAudioInputStream(wav);
        AudioFormat fmt = in.getFormat();
        assertEquals(AudioFormat.Encoding.PCM_SIGNED, fmt.getEncoding());
        assertEquals(8000.0f, fmt.getSampleRate(), 0);
        assertEquals(16, fmt.getSampleSizeInBits());
        assertEquals(1, fmt.getChannels());
        assertArrayEquals(pcm, in.readAllBytes());
    }
}
