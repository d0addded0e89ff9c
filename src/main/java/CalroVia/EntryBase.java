package CalroVia;

/**
 * The base of the handler entries.
 */
class EntryBase
{
}
