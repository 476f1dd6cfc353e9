/*
 * Opens MainForm with and without a settings file, clicks its logo for the about box, and provokes
 * each error dialog the list and download buttons can show; after each test the device is closed,
 * the settings file deleted and every window disposed.
 */
package taldatra;

import static org.junit.Assert.assertEquals;
import static taldatra.Ui.*;

import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import device.VoiceMailDevice;

public class MainFormTest
{
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    VoiceMailDevice device;

    @After
    public void tearDown() throws Exception
    {
        closeAll(device);
    }

    static void assertFields(MainForm form, String host, String port, String casilla, String clave)
    {
        assertEquals(host, field(form, "Nombre de host").getText());
        assertEquals(port, field(form, "Puerto").getText());
        assertEquals(casilla, field(form, "Número de casilla").getText());
        assertEquals(clave, new String(find(form, JPasswordField.class, f -> true).getPassword()));
    }

    @Test
    public void opensWithTheSettingsFileOrTheDefaults() throws Exception
    {
        File config = new File(MainForm.configFileName);
        // With no settings file the fields fall back to host nexo_vm, port 9888, mailbox 100 and
        // password 123456.
        config.delete();
        assertFields(open(MainForm::new), "nexo_vm", "9888", "100", "123456");

        Properties props = new Properties();
        props.setProperty("hostName", "localhost");
        props.setProperty("hostPort", "9999");
        props.setProperty("mbox", "200");
        // The file keeps the password encrypted, and the form must show it decrypted.
        props.setProperty("pass", passCrypt.encrypt("654321"));
        try (FileOutputStream out = new FileOutputStream(config))
        {
            props.store(out, null);
        }
        assertFields(open(MainForm::new), "localhost", "9999", "200", "654321");
    }

    @Test
    public void aClickOnTheLogoShowsTheAboutBox() throws Exception
    {
        MainForm form = open(MainForm::new);
        // The logo is found by its icon's text, which ends in the image file's name.
        JLabel logo = find(form, JLabel.class, l -> String.valueOf(l.getIcon()).endsWith("logo_nexo_color.gif"));
        // The click is sent with invokeLater because the about box is modal and would block
        // invokeAndWait.
        SwingUtilities.invokeLater(() -> logo.dispatchEvent(
                new MouseEvent(logo, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false)));
        // Waits for the dialog whose message contains v1.21 and compares its whole message with
        // the version string.
        assertEquals(app.App.getVersionString(), answer("v1.21", null));
    }

    @Test
    public void showsWhatWentWrong() throws Exception
    {
        device = device(wav(tmp.getRoot(), "1234.wav", 0.5, System.currentTimeMillis()));
        MainForm form = open(MainForm::new);
        // A wrong password makes the device reply with its authentication code.
        connect(form, "localhost", device.getPort(), "100", "654321");
        click(button(form, "Obtener lista de mensajes nuevos"));
        answer("La contraseña de la casilla no es válida.", null);

        // Mailbox 101 is not the device's mailbox.
        connect(form, "localhost", device.getPort(), "101", "123456");
        click(button(form, "Obtener lista de mensajes nuevos"));
        answer("No existe la casilla indicada.", null);

        connect(form, "localhost", device.getPort(), "100", "12345");
        click(button(form, "Obtener lista de mensajes nuevos"));
        answer("La clave debe tener 6 dígitos.", null);

        connect(form, "localhost", device.getPort(), "100", "123456");
        // One row is loaded but none is selected.
        list(form, 1);
        click(button(form, "Descargar mensaje"));
        answer("Debe seleccionar un mensaje de la lista.", null);
    }
}
