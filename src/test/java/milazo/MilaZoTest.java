/*
 * Runs a device server on a background thread, asks MilaZo whether mailbox 100 is on vacation, and
 * checks that the answer is no and that the query's socket is closed afterwards.
 */
package milazo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import device.VoiceMailDevice;

/** The list job's vacation query, against the voice-mail device stand-in. */
public class MilaZoTest
{
    @Test
    public void vacationQueryClosesItsConnection() throws Exception
    {
        // Port 0 takes any free port, which getPort reads back.
        VoiceMailDevice device = new VoiceMailDevice(0, 100, "123456");
        new Thread(device::serve).start();
        try
        {
            MilaZo mz = new MilaZo("localhost", device.getPort(), 100, new byte[] {1, 2, 3, 4, 5, 6});
            assertFalse(mz.isOnVacation());
            assertTrue(mz.socket.isClosed());
        }
        finally
        {
            device.close();
        }
    }
}
