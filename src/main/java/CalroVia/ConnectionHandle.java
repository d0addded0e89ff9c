package CalroVia;

/**
 * The connection a keyed pool belongs to.
 */
interface ConnectionHandle
{
}
