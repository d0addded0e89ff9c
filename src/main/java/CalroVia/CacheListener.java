package CalroVia;

/**
 * A cache node that listens to another.
 */
interface CacheListener extends CacheNode
{
}
