package CalroVia;

/**
 * An entry of a KeyStoreManager's listing.
 */
class StoreEntry
{
}
