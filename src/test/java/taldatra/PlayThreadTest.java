/*
 * Runs a PlayThread whose audio line never opens and checks that one play request leaves it
 * stopped after a single attempt.
 */
package taldatra;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

import org.junit.Test;

/** The play job when the audio device cannot be opened. */
public class PlayThreadTest
{
    @Test
    public void stopsOnceWhenTheAudioDeviceCannotBeOpened() throws Exception
    {
        AtomicInteger opens = new AtomicInteger();
        AudioFormat fmt = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 8000.0f, 16, 1, 2, 8000.0f, false);
        PlayThread player = new PlayThread(null, fmt, new DataLine.Info(SourceDataLine.class, fmt))
        {
            @Override
            protected boolean openDataLine()
            {
                opens.incrementAndGet();
                return false;
            }
        };
        // Daemon, so a thread left running does not keep the test JVM alive.
        player.setDaemon(true);
        // 1600 bytes are 800 16-bit samples, a tenth of a second at 8000 Hz.
        player.loadAudio(new byte[1600]);
        player.start();
        player.PlayAudio();
        Thread.sleep(500);
        assertEquals(States.StateStopped, player.getPlayingState());
        // One call to openDataLine: the failure is not retried.
        assertEquals(1, opens.get());
    }
}
