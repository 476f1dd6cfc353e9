package milazo;

/**
 * A failure that may pass when tried later: host not found, mailbox busy, maintenance, a bad reply.
 */
public class MilaZoLightException extends Exception
{
    /**
     * A checked type kept apart from MilaZoHardException, so callers can tell the two kinds of
     * failure apart.
     */
    public MilaZoLightException(String msg)
    {
        super(msg);
    }
}
