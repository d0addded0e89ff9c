package CalroVia;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/**
 * Puts the data of a QUIC stream's frames back in order: data at the expected offset can be
 * read at once, data past it waits until the gap before it is filled.
 */
class ReceiveBuffer
{
  private long expectedOffset = 0;
  private ByteBuffer2 ready = new ByteBuffer2();
  private TreeMap<Long, byte[]> waiting = new TreeMap<>();

  /**
   * Adds the data of a frame at its offset.
   *
   * @return -1 if all of it was had already, 1 if it is out of order (it waits), else 0.
   */
  public int addData(long offset, byte[] data)
  {
    if (offset > expectedOffset) {
      waiting.put(offset, data);
      return 1;
    }
    if (data.length > 0 && offset + data.length <= expectedOffset) {
      return -1;
    }
    take(offset, data);
    Map.Entry<Long, byte[]> next;
    while ((next = waiting.firstEntry()) != null && next.getKey() <= expectedOffset) {
      waiting.remove(next.getKey());
      take(next.getKey(), next.getValue());
    }
    return 0;
  }

  private void take(long offset, byte[] data)
  {
    int skip = (int) (expectedOffset - offset);
    if (skip < data.length) {
      ready.append(Arrays.copyOfRange(data, skip, data.length));
      expectedOffset = offset + data.length;
    }
  }

  /** The bytes now in order, which are then no longer held. */
  public byte[] read()
  {
    byte[] out = ready.getBytes();
    ready.clear();
    return out;
  }

  public long getExpectedOffset()
  {
    return expectedOffset;
  }

  /** Drops the data held. */
  public void reset()
  {
    ready.clear();
    waiting.clear();
  }
}
