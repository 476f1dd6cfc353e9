package taldatra;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import device.VoiceMailDevice;

/**
 * Drives the windows as a user does: finds components by their texts, clicks, and answers dialogs.
 */
class Ui
{
    /**
     * Depth-first in component order: the first match wins, and null comes back when nothing
     * matches.
     */
    static <T extends Component> T find(Container root, Class<T> type, Predicate<T> p)
    {
        for (Component c : root.getComponents())
        {
            if (type.isInstance(c) && p.test(type.cast(c))) return type.cast(c);
            if (c instanceof Container)
            {
                T t = find((Container) c, type, p);
                if (t != null) return t;
            }
        }
        return null;
    }

    static JButton button(Container root, String text)
    {
        // Icon buttons match by the end of the icon's string, which for an ImageIcon built from a
        // URL is that URL.
        return find(root, JButton.class, b -> text.equals(b.getText()) || String.valueOf(b.getIcon()).endsWith(text));
    }

    /** The connection fields, by the start of their tooltips. */
    static JTextField field(Container root, String tooltip)
    {
        return find(root, JTextField.class, f -> f.getToolTipText() != null && f.getToolTipText().startsWith(tooltip));
    }

    static void onEdt(Runnable r) throws Exception
    {
        // Blocks until r has run on the event thread, so it must not be called from that thread.
        SwingUtilities.invokeAndWait(r);
    }

    /** Clicks without waiting, since the click may open a modal dialog. */
    static void click(AbstractButton b)
    {
        SwingUtilities.invokeLater(b::doClick);
    }

    static <T> T waitFor(Supplier<T> s) throws Exception
    {
        // Polls every 5 ms for up to 20 seconds and fails the test on timeout.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(5))
        {
            T t = s.get();
            if (t != null) return t;
        }
        fail("no llegó a tiempo");
        // Never reached, since fail throws.
        return null;
    }

    static void until(BooleanSupplier b) throws Exception
    {
        // false maps to null, so waitFor keeps polling.
        waitFor(() -> b.getAsBoolean() ? true : null);
    }

    /** Waits for a component in a showing window. */
    static <T extends Component> T showing(Class<T> type, Predicate<T> p) throws Exception
    {
        return waitFor(() -> {
            for (Window w : Window.getWindows())
            {
                // Only showing windows count, so a dialog already answered is not found again.
                T t = w.isShowing() ? find(w, type, p) : null;
                if (t != null) return t;
            }
            return null;
        });
    }

    /**
     * Waits for a dialog whose message contains text, presses its button named answer (the first
     * button when null) and returns the whole message.
     */
    static String answer(String text, String answer) throws Exception
    {
        JOptionPane pane = showing(JOptionPane.class, p -> String.valueOf(p.getMessage()).contains(text));
        // Clicked later, because pressing the button is what returns from the modal dialog call.
        click(find(pane, JButton.class, b -> answer == null || answer.equals(b.getText())));
        return String.valueOf(pane.getMessage());
    }

    static MainForm open(Supplier<MainForm> s) throws Exception
    {
        // An array, so the lambda can hand back the form built on the event thread.
        MainForm[] form = new MainForm[1];
        onEdt(() -> { form[0] = s.get(); form[0].setVisible(true); });
        return form[0];
    }

    static void connect(MainForm form, String host, int port, String casilla, String clave) throws Exception
    {
        onEdt(() -> {
            field(form, "Nombre de host").setText(host);
            field(form, "Puerto").setText(String.valueOf(port));
            field(form, "Número de casilla").setText(casilla);
            find(form, JPasswordField.class, f -> true).setText(clave);
        });
    }

    /** Clicks "Obtener lista de mensajes nuevos" and waits for the given number of rows. */
    static JTable list(MainForm form, int rows) throws Exception
    {
        JTable table = find(form, JTable.class, t -> true);
        // Emptied first, so that only the reloaded rows count; the last button enabled ends the load.
        onEdt(() -> ((DefaultTableModel) table.getModel()).setNumRows(0));
        onEdt(button(form, "Obtener lista de mensajes nuevos")::doClick);
        until(() -> table.getRowCount() == rows && button(form, "Marcar como guardado").isEnabled());
        return table;
    }

    /** A PCM 16-bit, 8000 Hz, mono WAV file of a 440 Hz tone, last modified at the given time. */
    static File wav(File dir, String name, double seconds, long modified) throws Exception
    {
        // Example: 2.5 seconds give 20000 samples and 40000 bytes.
        int n = (int) (seconds * 8000);
        byte[] pcm = new byte[2 * n];
        for (int i = 0; i < n; i++)
        {
            // An amplitude of 8000 stays well inside the 16-bit range.
            short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
            // Low byte first, as the format is little-endian.
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        File f = new File(dir, name);
        AudioFormat fmt = new AudioFormat(8000.0f, 16, 1, true, false);
        // The stream's length is counted in frames, one sample each.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), fmt, n), AudioFileFormat.Type.WAVE, f);
        f.setLastModified(modified);
        return f;
    }

    /** The device stand-in on a free port, mailbox 100, password 123456, serving in the background. */
    static VoiceMailDevice device(File... wavs) throws Exception
    {
        // Port 0 lets the system pick a free port.
        VoiceMailDevice device = new VoiceMailDevice(0, 100, "123456", wavs);
        new Thread(device::serve).start();
        return device;
    }

    static void closeAll(VoiceMailDevice device) throws Exception
    {
        if (device != null) device.close();
        // Deleting the settings file makes the next test start from the defaults.
        new File(MainForm.configFileName).delete();
        // Disposes every window, dialogs included, so none is carried into the next test.
        onEdt(() -> { for (Window w : Window.getWindows()) w.dispose(); });
    }
}
