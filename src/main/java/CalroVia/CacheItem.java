package CalroVia;

/**
 * An item of a CacheHolder.
 */
class CacheItem
{
}
