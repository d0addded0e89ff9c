package CalroVia;

/**
 * An entry (a key or a certificate) of a KeyStoreManager.
 */
class KeyEntry
{
}
