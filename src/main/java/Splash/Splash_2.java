package Splash;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import app.App;

public class Splash_2
{
    /**
     * Modal about box with the program's name, its version and the logo, closed with its button.
     */
    public static void showAboutBox()
    {
        // getResource gives null when the GIF is not on the class path, and the ImageIcon
        // constructor then throws.
        ImageIcon logo = new ImageIcon(Splash_2.class.getResource("/taldatra/logo_nexo_color.gif"));
        // A null parent centres the dialog on the screen, and the call blocks until the dialog is
        // closed.
        JOptionPane.showMessageDialog(null, App.getVersionString(), "Acerca de", JOptionPane.INFORMATION_MESSAGE, logo);
    }
}
