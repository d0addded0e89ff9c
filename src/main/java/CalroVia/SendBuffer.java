package CalroVia;

import java.util.Arrays;

/**
 * The bytes written to a QUIC stream and not yet put into a frame.
 */
class SendBuffer extends ByteBuffer2
{
  public void write(byte[] data, int offset, int length)
  {
    append(Arrays.copyOfRange(data, offset, offset + length));
  }

  /** Takes up to max bytes from the front. */
  public byte[] read(int max)
  {
    int count = Math.min(max, length());
    byte[] out = Arrays.copyOf(getBytes(), count);
    removeFirst(count);
    return out;
  }
}
