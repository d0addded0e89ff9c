package CalroVia;

/**
 * Where a configuration comes from.
 */
public interface ConfigSource
{
}
