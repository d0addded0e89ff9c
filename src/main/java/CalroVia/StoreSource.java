package CalroVia;

/**
 * What a KeyStoreManager imports from.
 */
class StoreSource
{
}
