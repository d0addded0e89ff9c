package CalroVia;

/**
 * Turns the values a ByteWriter writes into bytes, in the coder's byte order.
 */
interface Coder
{
  void writeInt(ByteWriter out, int value);
}
