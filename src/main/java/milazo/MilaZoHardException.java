package milazo;

/**
 * A failure that won't pass when tried later: no such mailbox, wrong password, network access off.
 */
public class MilaZoHardException extends Exception
{
    /**
     * A checked type of its own, so callers must handle it apart from MilaZoLightException.
     */
    public MilaZoHardException(String msg)
    {
        super(msg);
    }
}
