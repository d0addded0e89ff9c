package CalroVia;

/**
 * The base of the configuration interfaces.
 */
public interface BaseConfig
{
}
