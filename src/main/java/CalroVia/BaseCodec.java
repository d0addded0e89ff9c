package CalroVia;

/**
 * A BER element: an identifier octet, a length and the content. decode reads the
 * header and passes the content to decodeBytes, the hook a constructed element
 * overrides to decode its members; the plain element keeps the content bytes and
 * calls initialize to read them. writeTo writes the element in DER.
 */
class BaseCodec
{
  /** The identifier octet (0x02 INTEGER, 0x30 SEQUENCE, 0x31 SET, 0xA0 [0], ...). */
  int tag;
  /** The identifier octet read by decode. */
  int rawTag;
  /** The content octets of a plain element. */
  byte[] bytes;
  /** The content length read by decode. */
  int length;
  int contentStart;
  int contentEnd;
  /** Set when the element has been decoded whole. */
  boolean decoded;
  private boolean validate = true;
  private boolean present = true;

  BaseCodec()
  {
  }

  BaseCodec(int tag)
  {
    this.tag = tag;
  }

  /**
   * Decodes the element at offset and returns the offset after it; the offset itself
   * when the data ends first or, while validating, another tag is there.
   */
  public int decode(byte[] data, int offset)
  {
    if (offset + 2 > data.length) {
      return offset;
    }
    rawTag = data[offset] & 0xFF;
    if (validate && rawTag != tag) {
      return offset;
    }
    int i = offset + 1;
    int len = data[i++] & 0xFF;
    if (len > 0x80 && len <= 0x84) {
      int count = len & 0x7F;
      if (i + count > data.length) {
        return offset;
      }
      len = 0;
      for (int k = 0; k < count; ++k) {
        len = (len << 8) | (data[i++] & 0xFF);
      }
    }
    else if (len >= 0x80) {
      throw new CodecException(446, "Error decoding: unsupported length.");
    }
    if (len < 0 || i + len > data.length) {
      return offset;
    }
    length = len;
    contentStart = i;
    contentEnd = i + len;
    return decodeBytes(data, contentStart);
  }

  /** Decodes the element that bytes holds. */
  public void load(byte[] bytes)
  {
    decode(bytes, 0);
  }

  /** Decodes the content from offset; this plain element keeps its bytes. */
  protected int decodeBytes(byte[] data, int offset)
  {
    bytes = java.util.Arrays.copyOfRange(data, offset, contentEnd);
    initialize();
    return finishDecode(data, contentEnd);
  }

  /** Reads the content bytes into the element's value. */
  protected void initialize()
  {
  }

  /** Marks the element decoded and returns the offset after it (what its members left is skipped). */
  protected int finishDecode(byte[] data, int offset)
  {
    decoded = true;
    return contentEnd;
  }

  /** The identifier octet at offset, or -1 past the end. */
  protected int peekTag(byte[] data, int offset)
  {
    return offset < data.length ? data[offset] & 0xFF : -1;
  }

  /** Writes the element: tag, length and content. */
  public void writeTo(PayloadWriter out) throws CodecException
  {
    out.write(bytes == null ? Constants.EMPTY_BYTES : bytes, tag);
  }

  public void setTag(int tag)
  {
    this.tag = tag;
  }

  /** Sets or clears the constructed bit (0x20) of the tag. */
  public void setConstructed(boolean constructed)
  {
    tag = constructed ? tag | 0x20 : tag & ~0x20;
  }

  /** Whether decode checks the tag read against {@link #tag}. */
  public void setValidate(boolean validate)
  {
    this.validate = validate;
  }

  /** Whether an optional element is there (to write, or as decoded). */
  public boolean isPresent()
  {
    return present;
  }

  public void setPresent(boolean present)
  {
    this.present = present;
  }
}
