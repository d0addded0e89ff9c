package CalroVia;

/**
 * The base of the session senders.
 */
public interface SessionWriter
{
}
