package CalroVia;

/**
 * The context a plan node is evaluated in.
 */
public interface ExecutionContext
{
}
