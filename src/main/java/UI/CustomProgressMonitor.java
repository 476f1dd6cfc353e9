package UI;

import java.awt.Component;

import javax.swing.ProgressMonitor;

/**
 * Monitor de progreso de las operaciones con el correo de voz.
 */
public class CustomProgressMonitor extends ProgressMonitor
{
    /**
     * min and max bound the values later given to setProgress.
     */
    public CustomProgressMonitor(Component parent, Object message, String note, int min, int max)
    {
        super(parent, message, note, min, max);
    }
}
