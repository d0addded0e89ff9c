package CalroVia;

/**
 * An item of a file provider's job.
 */
public class ItemInfo
{
}
