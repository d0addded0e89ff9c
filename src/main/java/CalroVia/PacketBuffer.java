package CalroVia;

/**
 * The bytes of a QUIC packet or frame payload, with a position: reads take the bytes at the
 * position, writes go to the end and move the position there. Integers are big-endian; varints
 * are those of RFC 9000 section 16 (the two high bits of the first byte give the length, 1, 2, 4
 * or 8 bytes).
 */
class PacketBuffer extends ByteBuffer2
{
  private int position = 0;

  public PacketBuffer()
  {
  }

  /** A buffer to read the given bytes from. */
  public PacketBuffer(byte[] data)
  {
    append(data);
  }

  public int position()
  {
    return position;
  }

  public int remaining()
  {
    return length() - position;
  }

  /** The length of the payload after the header read so far: the bytes left to read. */
  public int getPayloadLength()
  {
    return remaining();
  }

  public byte readByte()
  {
    if (position >= length()) {
      throw new CodecException(-1, "Read past the end of the packet.");
    }
    return byteAt(position++);
  }

  public byte[] readBytes(int count)
  {
    byte[] out = new byte[count];
    for (int i = 0; i < count; i++) {
      out[i] = readByte();
    }
    return out;
  }

  public int readInt()
  {
    int value = 0;
    for (int i = 0; i < 4; i++) {
      value = (value << 8) | (readByte() & 0xFF);
    }
    return value;
  }

  /** A varint of any length (up to 2^62 - 1). */
  public long readVarLong()
  {
    int first = readByte() & 0xFF;
    int count = 1 << (first >> 6);
    long value = first & 0x3F;
    for (int i = 1; i < count; i++) {
      value = (value << 8) | (readByte() & 0xFF);
    }
    return value;
  }

  /** A varint that fits an int (frame types, lengths). */
  public int readVarInt()
  {
    return (int) readVarLong();
  }

  public void writeByte(int value)
  {
    append((byte) value);
    position = length();
  }

  public void writeBytes(byte[] data)
  {
    append(data);
    position = length();
  }

  /** The low 32 bits of a value. */
  public void writeInt(long value)
  {
    for (int shift = 24; shift >= 0; shift -= 8) {
      writeByte((int) (value >> shift));
    }
  }

  /** A varint in the fewest bytes that hold the value. */
  public void writeVarInt(long value)
  {
    if (value < 0 || value > 0x3FFFFFFFFFFFFFFFL) {
      throw new CodecException(-1, "Value out of the varint range: " + value);
    }
    int bits = value < 0x40 ? 0 : value < 0x4000 ? 1 : value < 0x40000000L ? 2 : 3;
    int count = 1 << bits;
    value |= ((long) bits) << (count * 8 - 2);
    for (int shift = (count - 1) * 8; shift >= 0; shift -= 8) {
      writeByte((int) (value >> shift));
    }
  }

  /** The length as a varint, then the bytes. */
  public void writeVarBytes(byte[] data)
  {
    writeVarInt(data.length);
    writeBytes(data);
  }
}
