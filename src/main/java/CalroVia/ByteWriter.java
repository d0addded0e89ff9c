package CalroVia;

import java.io.ByteArrayOutputStream;

/**
 * A byte array output: the bytes written, in order. Numbers go through the writer's Coder.
 */
public class ByteWriter extends ByteArrayOutputStream
{
  private final Coder coder = createCoder();

  /** The coder that writes the numbers; the stream byte order unless a subclass says otherwise. */
  protected Coder createCoder()
  {
    return new StreamCoder();
  }

  /** Starts the writer over with the given bytes as its content. */
  public void load(byte[] data, int offset, int length)
  {
    reset();
    write(data, offset, length);
  }

  public void writeInt(int value)
  {
    coder.writeInt(this, value);
  }
}
