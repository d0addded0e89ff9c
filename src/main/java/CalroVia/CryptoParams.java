package CalroVia;

/**
 * The parameters of a key-derivation and encryption run: the key size, in bytes.
 */
class CryptoParams
{
  public final int size;

  CryptoParams(int size)
  {
    this.size = size;
  }
}
