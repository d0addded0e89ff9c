package CalroVia;

/**
 * The base of the handler interfaces (BaseHandler is the handler entry class).
 */
public interface BaseHandler2
{
}
