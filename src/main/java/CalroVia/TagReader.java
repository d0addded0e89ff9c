package CalroVia;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Reads a BER structure in order: enter a constructed element, read its members, exit.
 */
class TagReader
{
  private final byte[] data;
  private int pos;
  private final Deque<Integer> ends = new ArrayDeque<>();

  TagReader(byte[] data)
  {
    this.data = data;
    ends.push(data.length);
  }

  /** Enters the element of this tag that comes next. */
  public void enter(int tag)
  {
    BaseCodec element = new BaseCodec(tag);
    element.decode(data, pos);
    if (!element.decoded) {
      throw new CodecException(446, "Error decoding: tag " + tag + " expected.");
    }
    ends.push(element.contentEnd);
    pos = element.contentStart;
  }

  /** Leaves the element entered last, skipping what remains of it. */
  public void exit()
  {
    pos = ends.pop();
  }

  /** True while the element entered last has more members. */
  public boolean hasMore()
  {
    return pos < ends.peek();
  }

  /** Reads the next element's content as text. */
  public String readString()
  {
    BaseCodec element = new BaseCodec();
    element.setValidate(false);
    pos = read(element);
    return StringUtils.getString(element.bytes);
  }

  /** Reads the next INTEGER. */
  public int readInt()
  {
    IntegerElement element = new IntegerElement();
    pos = read(element);
    return element.value;
  }

  private int read(BaseCodec element)
  {
    int next = element.decode(data, pos);
    if (!element.decoded) {
      throw new CodecException(446, "Error decoding.");
    }
    return next;
  }
}
