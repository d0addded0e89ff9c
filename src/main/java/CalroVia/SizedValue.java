package CalroVia;

/**
 * A packet value that reads and writes itself (a scalar with its own length prefix).
 */
interface SizedValue
{
  /** Reads the value from bytes at offset; returns the number of bytes read. */
  int read(byte[] bytes, int offset);

  /** Appends the value to body. */
  void write(ByteBuffer2 body);
}
