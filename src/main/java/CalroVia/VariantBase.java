package CalroVia;

/**
 * The base of the providers' variant classes.
 */
public class VariantBase
{
}
