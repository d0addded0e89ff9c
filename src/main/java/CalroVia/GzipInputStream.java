/*
 * Parses the GZIP wrapper around data that the base stream inflates. readHeader validates a member
 * header, records its name, comment and modification time, and starts a fresh CRC-32, which
 * readTrailer later compares with the stored CRC. The input is wrapped in a pushback stream so
 * resetInflater can return bytes read ahead, and reading can resume right after one deflate
 * stream. readUncompressedSize separately peeks at the raw source's last four bytes and then
 * resets it.
 */
package CalroVia;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

public class GzipInputStream extends InflatingInputStream {
  private static int TRAILER_SIZE = 8;
  private String comment = "";
  private String fileName = "";
  private int modificationTime = 0;

  String getComment() {
    return this.comment;
  }

  String getFileName() {
    return this.fileName;
  }

  long getModificationTime() {
    // GZIP stores seconds; widening to long before multiplying avoids int overflow, e.g.
    // 2,000,000,000 s becomes 2,000,000,000,000 ms.
    return (long) this.modificationTime * 1000L;
  }

  private static PushbackInputStream wrapPushback(InputStream input, int size) {
    if (input instanceof PushbackInputStream) {
      return (PushbackInputStream) input;
    } else {
      return new PushbackInputStream(input, size);
    }
  }

  private long uncompressedSize = -1L;

  public GzipInputStream(InputStream input) throws IOException {
    super(wrapPushback(input, 4096), new Inflater(), 4096);
    // The unwrapped stream is kept for readUncompressedSize, which needs mark and reset on the raw
    // source.
    this.source = input;
    setNoWrap(true);
  }

  // reads a 0-terminated string
  private String readString(String encoding) throws IOException {
    ByteBuffer2 buf = new ByteBuffer2();
    int c, l = 0;

    while ((c = this.input.read()) > 0 && l++ < 500) {
      buf.append((byte) (c & 0xff));
    }

    // count also gains one for the read that ended the loop, whether that was the terminator or
    // end of stream.
    count += l + (c <= 0 ? 1 : 0);
    if (c == -1 || l == 500) {
      throw new CodecException(102, "File name unreadable.");
    }

    if (ByteArrays.isUnicode(encoding)) {
      return ByteArrays.decodeUnicode(buf.getBytes());
    }

    return ByteArrays.decode(buf.getBytes(), encoding);
  }

  public boolean hasMore() {
    try {
      return input.available() > 0;
    } catch (IOException e) {
      return false;
    }
  }

  long getUncompressedSize() {
    return uncompressedSize;
  }

  private InputStream source = null;
  private long position = 0L;

  // the last 4 bytes of the source hold the uncompressed size
  public void readUncompressedSize() {
    try {
      long toSkip = 0;
      if (!source.markSupported()) {
        return;
      }
      source.mark((int)source.available() + 1);

      // available() is taken as the remaining length, so the skip lands on the last four bytes
      // only when the whole rest of the stream is available.
      toSkip = source.available() - 4;
      long l = source.skip( toSkip );
      // If the skip falls short, the size stays -1 and the stream is reset; any exception is
      // swallowed with the same result.
      if (Math.abs(l) == toSkip) {
        byte[] bytes = new byte[4];
        source.read(bytes, 0, 4);

        uncompressedSize = ((long)toUnsignedInt(bytes, 0, 4)) & 0xFFFFFFFFL;

        if (source.markSupported()) {
          source.reset();
        } else {
          source.skip(-l - 4);
        }
      } else {
        if (source.markSupported()) {
          source.reset();
        } else {
          source.skip(-l);
        }
      }
    } catch (Exception ex) {
      // ignore
    }
  }

  public void readHeader(String encoding) throws IOException {
    // The first two bytes must be the GZIP magic numbers 31 and 139.
    if (this.input.read() != 31) {
      throw new CodecException(102, "The GZIP header is invalid.");
    }

    if (this.input.read() != 139) {
      throw new CodecException(102, "The GZIP header is invalid.");
    }

    if (this.input.read() != 8) /* compression type (8 = deflate) */ {
      throw new CodecException(102, "The GZIP header is invalid.");
    }

    int flags = this.input.read(); // header flags
    // The top three flag bits are reserved in the GZIP format and must be zero.
    if ((flags & 0xE0) != 0) {
      throw new CodecException(102, "The GZIP header is invalid.");
    }

    this.count += 4;

    this.modificationTime = readIntLe();

    skipByte();    // ignore extra flags
    skipByte();    // ignore OS

    if ((flags & 4) != 0) // has extra attributes
    {
      int l = this.input.read();
      this.count += 1;
      if (l == -1) {
        throw new CodecException(102, "The GZIP header is invalid.");
      }

      byte b = (byte) (l & 0xff);

      l = this.input.read();
      this.count += 1;
      if (l == -1) {
        throw new CodecException(102, "The GZIP header is invalid.");
      }

      byte bTwo = (byte) (l & 0xff);

      // The extra-field length is two little-endian bytes, e.g. 0x10 then 0x01 give 16 + 256 = 272
      // bytes to skip; the array only supplies that count.
      byte[] extra = new byte[(b & 0xff) + ((bTwo & 0xff) << 8)];
      for (int i = 0; i < extra.length; i++) {
        skipByte();    // ignore extra
      }
    }

    // Flag bit 8 marks a zero-terminated file name, 16 a comment and 2 a two-byte header CRC, and
    // they follow in that order.
    if ((flags & 8) != 0) {
      this.fileName = readString(encoding);
    }

    if ((flags & 16) != 0) {
      this.comment = readString(encoding);
    }

    if ((flags & 2) != 0) {
      skipByte(); // header CRC-16
      skipByte();
    }

    // A new CRC-32 for each header means each member's data is checked on its own.
    this.checksum = new java.util.zip.CRC32();
  }

  public void resetInflater() throws IOException {
    // Bytes the inflater fetched past the end of its deflate stream are pushed back and taken off
    // count, so the next read starts right after that stream; the pushback buffer holds 4096 bytes
    // unless the caller passed its own pushback stream.
    byte[] remaining = inflater.getRemainingBytes();
    ((PushbackInputStream) input).unread(remaining, 0, remaining.length);
    count -= remaining.length;
    inflater = new Inflater();
  }

  @Override
  protected void readTrailer() throws IOException {
    byte[] trailer = readBytes(TRAILER_SIZE);
    // The first four trailer bytes are the CRC-32, masked to an unsigned 32-bit value so it can
    // equal CRC32.getValue().
    long crc = ((long) toUnsignedInt(trailer, 0, 4));
    crc = crc & 0x00000000FFFFFFFFL;


    long isize = ((long) toUnsignedInt(trailer, 4, 4) & 0xFFFFFFFFL);
    if (crc != checksum.getValue()) {
      throw new CodecException(127, "The CRC-32 checksum is incorrect.");
    }
  }

  @Override
  public void close() throws IOException {
    if (closed) {
      return;
    }

    if (expectedCrc != 0) {
      if ((this.checksum != null) && (expectedCrc != this.checksum.getValue())) {
        throw new CodecException(127, "The CRC checksum is incorrect.");
      }
    }

    if (ownsInput) {
      this.input.close();
    }

    closed = true;
  }
}
