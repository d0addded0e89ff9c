/*
 * Plain holder pairing a byte array with an offset, starting at -1 and the shared empty array.
 */
package CalroVia;

class IndexedBuffer
{
  public int offset = -1;
  public byte[] data = Constants.EMPTY_BYTES;
}
