package CalroVia;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.zip.CRC32;
import java.util.zip.DataFormatException;

/**
 * Reads deflated data from a stream and gives the inflated bytes. The bytes after the end of
 * the deflated data are pushed back, and readTrailer reads what follows (a GZIP trailer, say).
 */
public class InflatingInputStream extends InputStream {
  protected InputStream input;
  protected Inflater inflater;
  protected CRC32 checksum = null;
  protected long expectedCrc = 0;
  protected long count = 0;          // compressed bytes read from input
  protected boolean closed = false;
  protected boolean ownsInput = true;
  private final byte[] buffer;
  private boolean ended = false;

  public InflatingInputStream(PushbackInputStream input, Inflater inflater, int size) {
    this.input = input;
    this.inflater = inflater;
    this.buffer = new byte[size];
  }

  /** Whether the data is raw deflate (true) or has the zlib header and trailer (false). */
  public void setNoWrap(boolean noWrap) {
    this.inflater.end();
    this.inflater = new Inflater(noWrap);
  }

  @Override
  public int read() throws IOException {
    byte[] one = new byte[1];
    int n;
    while ((n = read(one, 0, 1)) == 0) {
    }
    return n < 0 ? -1 : one[0] & 0xff;
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    if (closed) {
      throw new IOException("The stream is closed.");
    }
    if (ended) {
      return -1;
    }
    if (len == 0) {
      return 0;
    }
    try {
      while (true) {
        int n = inflater.inflate(b, off, len);
        if (n > 0) {
          if (checksum != null) {
            checksum.update(b, off, n);
          }
          return n;
        }
        if (inflater.finished()) {
          byte[] remaining = inflater.getRemainingBytes();
          ((PushbackInputStream) input).unread(remaining, 0, remaining.length);
          count -= remaining.length;
          ended = true;
          readTrailer();
          return -1;
        }
        if (inflater.needsDictionary()) {
          throw new CodecException(102, "The deflated data needs a preset dictionary.");
        }
        int got = input.read(buffer, 0, buffer.length);
        if (got < 0) {
          throw new EOFException("Unexpected end of the deflated data.");
        }
        count += got;
        inflater.setInput(buffer, 0, got);
      }
    } catch (DataFormatException e) {
      throw new CodecException(102, "The deflated data is invalid: " + e.getMessage());
    }
  }

  /** Reads what follows the deflated data; nothing here. */
  protected void readTrailer() throws IOException {
  }

  /** Reads n bytes from the input. */
  protected byte[] readBytes(int n) throws IOException {
    byte[] bytes = new byte[n];
    int done = 0;
    while (done < n) {
      int got = input.read(bytes, done, n - done);
      if (got < 0) {
        throw new EOFException("Unexpected end of the stream.");
      }
      done += got;
    }
    count += n;
    return bytes;
  }

  protected void skipByte() throws IOException {
    readBytes(1);
  }

  /** Reads a 4-byte little-endian number from the input. */
  protected int readIntLe() throws IOException {
    return toUnsignedInt(readBytes(4), 0, 4);
  }

  /** The little-endian number in length bytes from offset. */
  protected static int toUnsignedInt(byte[] bytes, int offset, int length) {
    int value = 0;
    for (int i = length - 1; i >= 0; i--) {
      value = (value << 8) | (bytes[offset + i] & 0xff);
    }
    return value;
  }

  @Override
  public void close() throws IOException {
    if (closed) {
      return;
    }
    inflater.end();
    if (ownsInput) {
      input.close();
    }
    closed = true;
  }
}
