/*
 * Before each test, starts a device serving two messages and opens a MainForm filled in for it,
 * then drives the list, download, playback, save, mark and delete jobs through the form's buttons
 * and dialogs; afterwards the device is closed, the settings file deleted and every window
 * disposed.
 */
package taldatra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static taldatra.Ui.*;

import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;
import java.util.Properties;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import device.VoiceMailDevice;

/** Each device job through MainForm, against the voice-mail device stand-in. */
public class DeviceJobsTest
{
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    VoiceMailDevice device;
    MainForm form;

    @Before
    public void setUp() throws Exception
    {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(2026, Calendar.MARCH, 14, 10, 5, 9);
        // The first name's leading digits 1155550101 become its caller ID and anonimo gives none;
        // 2.5 s and 1.5 s become durations of 2 and 1 whole seconds, and the second message is
        // dated one day later.
        device = device(wav(tmp.getRoot(), "1155550101_juan.wav", 2.5, cal.getTimeInMillis()),
                wav(tmp.getRoot(), "anonimo.wav", 1.5, cal.getTimeInMillis() + 24 * 3600 * 1000));
        form = open(MainForm::new);
        connect(form, "localhost", device.getPort(), "100", "123456");
    }

    @After
    public void tearDown() throws Exception
    {
        closeAll(device);
    }

    static JLabel label(MainForm form, String text)
    {
        return find(form, JLabel.class, l -> l.getText() != null && l.getText().contains(text));
    }

    /** Downloads the message in the row and waits for its caller ID under the player. */
    void download(int row, String callerID) throws Exception
    {
        JTable table = list(form, 2);
        onEdt(() -> table.setRowSelectionInterval(row, row));
        click(button(form, "Descargar mensaje"));
        waitFor(() -> label(form, callerID));
    }

    @Test
    public void listsTheNewMessagesAndStoresTheFields() throws Exception
    {
        JTable table = list(form, 2);
        assertEquals("1155550101", table.getValueAt(0, 0));
        // 14 March 2026 is a Saturday; the date is the file's last-modified time as the device put
        // it in the header.
        assertEquals("Sábado 14/03/2026  10:05:09", table.getValueAt(0, 1));
        assertEquals("00:02", table.getValueAt(0, 2));
        assertEquals("", table.getValueAt(1, 0));
        assertEquals("Domingo 15/03/2026  10:05:09", table.getValueAt(1, 1));
        assertEquals("00:01", table.getValueAt(1, 2));
        assertTrue(button(form, "Descargar mensaje").isEnabled());

        // Listing stores the connection settings in the file named by configFileName, with the
        // password encrypted by passCrypt rather than in plain text.
        Properties props = new Properties();
        try (FileInputStream in = new FileInputStream(MainForm.configFileName))
        {
            props.load(in);
        }
        assertEquals("localhost", props.getProperty("hostName"));
        assertEquals(String.valueOf(device.getPort()), props.getProperty("hostPort"));
        assertEquals("100", props.getProperty("mbox"));
        assertNotEquals("123456", props.getProperty("pass"));
        assertEquals("123456", passCrypt.decrypt(props.getProperty("pass")));
    }

    @Test
    public void downloadsAndPlaysTheSelectedMessage() throws Exception
    {
        download(0, "Caller ID: <b>1155550101</b>");
        assertTrue(label(form, "Mensaje recibido el").getText().contains("Sábado 14 de Marzo de 2026 a las 10:05:09"));
        PlayThread player = form.audioPlayer.playThread;
        // Waits until the position label reads the full two seconds and the player has stopped.
        until(() -> label(form, "00:02 / 00:02") != null && player.getPlayingState() == States.StateStopped);

        // Pause, resume and stop.
        JButton playPause = button(form, "media-playback-start.png");
        JButton stop = button(form, "media-playback-stop.png");
        // Play, then pause at once; the state must still be paused a second later, so a paused
        // player does not move on by itself.
        onEdt(playPause::doClick);
        until(() -> player.getPlayingState() == States.StatePlaying);
        onEdt(playPause::doClick);
        assertEquals(States.StatePaused, player.getPlayingState());
        Thread.sleep(1000);
        assertEquals(States.StatePaused, player.getPlayingState());
        // Resuming plays the rest of the two seconds and stops by itself; playing again and
        // pressing stop must give the stopped state at once.
        onEdt(playPause::doClick);
        until(() -> player.getPlayingState() == States.StateStopped);
        onEdt(playPause::doClick);
        onEdt(stop::doClick);
        assertEquals(States.StateStopped, player.getPlayingState());

        // The second row's file name has no leading digits, so the label shows the text for a
        // missing caller ID.
        download(1, "No se pudo determinar Caller ID");
    }

    @Test
    public void savesTheAudioAsAWaveFile() throws Exception
    {
        download(0, "Caller ID: <b>1155550101");
        // The first pass picks a name without extension and the second the same name with .wav;
        // only the second is asked to overwrite, so the first save already wrote mensaje.wav.
        for (String name : new String[] {"mensaje", "mensaje.wav"})
        {
            click(button(form, "Guardar audio como archivo WAV..."));
            JFileChooser chooser = showing(JFileChooser.class, c -> true);
            onEdt(() -> {
                chooser.setSelectedFile(new File(tmp.getRoot(), name));
                chooser.approveSelection();
            });
            if (name.endsWith(".wav")) answer("ya existe, desea sobre escribirlo?", "OK");
            answer("El archivo se ha guardado sin problemas.", null);
        }
        AudioInputStream in = AudioSystem.getAudioInputStream(new File(tmp.getRoot(), "mensaje.wav"));
        assertEquals(8000.0f, in.getFormat().getSampleRate(), 0);
        // 2.5 s at 8000 frames a second gives 20000 frames.
        assertEquals(20000, in.getFrameLength());
        assertArrayEquals(form.NetMsg.getPCMAsBytes(), in.readAllBytes());
    }

    @Test
    public void marksTheSelectedMessageAsSaved() throws Exception
    {
        JTable table = list(form, 2);
        onEdt(() -> table.setRowSelectionInterval(0, 0));
        // Row 0 is the 1155550101 message; once marked saved it is no longer unread, so the reload
        // shows one row, the one with no caller ID.
        click(button(form, "Marcar como guardado"));
        answer("marcar el mensaje seleccionado como guardado", "OK");
        answer("El mensaje ha sido marcado como guardado.", null);
        until(() -> table.getRowCount() == 1 && form.isEnabled());
        assertEquals("", table.getValueAt(0, 0));
    }

    @Test
    public void deletesTheSelectedMessage() throws Exception
    {
        JTable table = list(form, 2);
        // Deletes from the last row up, so the row to select still exists as the list shrinks from
        // two rows to none.
        for (int row = 1; row >= 0; row--)
        {
            final int sel = row;
            onEdt(() -> table.setRowSelectionInterval(sel, sel));
            click(button(form, "Borrar mensaje"));
            answer("ELIMINAR el mensaje seleccionado", "OK");
            // Disabled here, so that the reload's last step, enabling it again, ends the wait.
            onEdt(() -> button(form, "Marcar como guardado").setEnabled(false));
            answer("El mensaje ha sido borrado.", null);
            // After the last deletion the list is empty, so the button check is skipped and the
            // notice of no new messages is answered below.
            until(() -> table.getRowCount() == sel && (sel == 0 || button(form, "Marcar como guardado").isEnabled()));
        }
        answer("No tiene mensajes nuevos.", null);
    }

    @Test
    public void opensForAFixedDeviceAndMailbox() throws Exception
    {
        // A form built for a fixed host, port, mailbox and password shows no host field and lists
        // without any input.
        MainForm fixed = open(() -> new MainForm("localhost", device.getPort(), 100, "123456"));
        assertNull(field(fixed, "Nombre de host"));
        assertEquals("1155550101", list(fixed, 2).getValueAt(0, 0));
        // Closing this second window disposes only it; the form from setUp stays open.
        onEdt(() -> fixed.dispatchEvent(new WindowEvent(fixed, WindowEvent.WINDOW_CLOSING)));
        assertFalse(fixed.isDisplayable());
        assertTrue(form.isDisplayable());
    }
}
