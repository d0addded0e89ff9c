package CalroVia;

/**
 * The stream (network) byte order: most significant byte first, as DataOutputStream writes.
 */
class StreamCoder implements Coder
{
  public void writeInt(ByteWriter out, int value)
  {
    out.write(value >>> 24);
    out.write(value >>> 16);
    out.write(value >>> 8);
    out.write(value);
  }
}
