package CalroVia;

/**
 * A pool with no connection.
 */
class PlainObjectPool extends ObjectPool
{
}
