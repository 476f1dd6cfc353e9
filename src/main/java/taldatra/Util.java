package taldatra;

import javax.swing.JOptionPane;

public class Util
{
    /**
     * Hace una pregunta al usuario, y el espera su respuesta
     * @param question Pregunta a hacer al usuario
     * @param title Título del cuadro de diálogo
     * @return true si el usuario pulsa OK, false si pulsa Cancelar
     */
    public static boolean ConfirmQuestionDialog(String question, String title)
    {
        // Index 0 "OK" maps to YES_OPTION; closing the dialog returns neither option and gives
        // false.
        Object[] options = {"OK", "Cancelar" };
        int n = JOptionPane.showOptionDialog(null,
                question,
                title,
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,     //do not use a custom Icon
                options,  //the titles of buttons
                options[1]); //default button title
        return n==JOptionPane.YES_OPTION;
    }
    /**
     * Muestra una ventana con una advertencia, y el espera su respuesta
     * @param question Pregunta a hacer al usuario
     * @param title Título del cuadro de diálogo
     * @return true si el usuario pulsa OK, false si pulsa Cancelar
     */
    public static boolean ConfirmWarningDialog(String question, String title)
    {
        // Same as ConfirmQuestionDialog but with a warning icon; "OK" is index 0 and closing the
        // window gives false.
        Object[] options = {"OK", "Cancelar" };
        int n = JOptionPane.showOptionDialog(null,
                question,
                title,
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE,
                null,     //do not use a custom Icon
                options,  //the titles of buttons
                options[1]); //default button title
        return n==JOptionPane.YES_OPTION;
    }
}
