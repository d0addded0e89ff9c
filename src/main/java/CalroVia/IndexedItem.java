package CalroVia;

/**
 * An item of a NamedValueGroup's index.
 */
class IndexedItem
{
}
