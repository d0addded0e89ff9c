package CalroVia;

/**
 * A key of a fixed size, in bytes.
 */
class KeyBuffer
{
  public final byte[] bytes;

  KeyBuffer(int size)
  {
    this.bytes = new byte[size];
  }
}
