package CalroVia;

import java.math.BigInteger;

/**
 * DER output: elements (tag, length, content) and raw bytes, in order. After
 * writeTag, the next write(byte[]) is written as the content of an element of that tag.
 */
class PayloadWriter extends ByteWriter
{
  private int pendingTag = -1;

  /** The tag of the element the next write(byte[]) gives the content of. */
  public void writeTag(int tag)
  {
    pendingTag = tag;
  }

  /** Writes the bytes as they are, or as the content of the element writeTag began. */
  @Override
  public void write(byte[] bytes)
  {
    if (pendingTag >= 0) {
      int tag = pendingTag;
      pendingTag = -1;
      write(bytes, tag);
    }
    else {
      writeBytes(bytes);
    }
  }

  /** Writes an element of this tag around the content. */
  public void write(byte[] content, int tag)
  {
    write(tag);
    if (content.length < 0x80) {
      write(content.length);
    }
    else {
      byte[] length = BigInteger.valueOf(content.length).toByteArray();
      int skip = length[0] == 0 ? 1 : 0;
      write(0x80 | (length.length - skip));
      write(length, skip, length.length - skip);
    }
    writeBytes(content);
  }

  /** Writes an OBJECT IDENTIFIER given in dotted form ("1.2.840.113549") with this tag. */
  public void write(String oid, int tag)
  {
    String[] parts = StringUtils.split(oid, ".");
    ByteWriter content = new ByteWriter();
    for (int i = 1; i < parts.length; ++i) {
      long id = Long.parseLong(parts[i]) + (i == 1 ? 40 * Long.parseLong(parts[0]) : 0);
      for (int shift = (63 - Long.numberOfLeadingZeros(id | 1)) / 7 * 7; shift > 0; shift -= 7) {
        content.write((int) (id >>> shift) & 0x7F | 0x80);
      }
      content.write((int) id & 0x7F);
    }
    write(content.toByteArray(), tag);
  }

  /** Replaces what was written by one element of this tag around it. */
  public void wrap(int tag)
  {
    byte[] content = toByteArray();
    reset();
    write(content, tag);
  }
}
