/*
 * Base for binary packets and subpackets carrying a tag, a body buffer and a read cursor. A state
 * field drives the body: setTag or beginWrite mark it for writing, so the next getBytes rebuilds
 * it through writeBody, while appendBytes marks raw bytes as pending, so the next update rewinds
 * the cursor and runs parseBody. Subclasses override those two hooks, reading with the protected
 * helpers that check bounds through ensureAvailable and advance pos, and writing with the static
 * helpers that append to a given buffer. Static helpers also encode and decode the variable-width
 * length field and build text descriptions.
 */
package CalroVia;

import java.util.Vector;

class PgpPacket
  extends BaseValue
{
  /**
   * Reused by describe, which clears it on every call, so the returned text is rebuilt each time.
   */
  protected ByteBuffer2 descBuilder = new ByteBuffer2();
  /**
   * Read cursor into body for the read helpers; update resets it to 0 before parsing.
   */
  protected int pos;
  private boolean ready;
  private int tag;
  private ByteBuffer2 body = new ByteBuffer2();
  /**
   * 0 means idle, 1 means writeBody must rebuild the body on the next getBytes, 2 means raw bytes
   * await parseBody on the next update.
   */
  private int state;
  /**
   * Set only through setTagCritical; it switches describe to subpacket wording and names.
   */
  private boolean subpacket;
  private boolean critical;


  public PgpPacket()
  {
    this.ready = true;
    this.tag = 0;
    this.body.clear();
    this.state = 0;
    this.pos = 0;
    this.subpacket = false;
    this.critical = false;
  }


  /**
   * Setting a tag also marks the packet for writing, so the next getBytes discards the body and
   * regenerates it.
   */
  public void setTag(int tag)
  {
    this.tag = tag;
    this.state = 1;
  }


  /**
   * Flags the packet as a subpacket with the given critical bit, then sets the tag, which also
   * marks it for writing.
   */
  public void setTagCritical(int tag,
                             boolean critical)
  {
    this.critical = critical;
    this.subpacket = true;
    setTag(tag);
  }


  /**
   * Rebuilds the body only in the writing state and then returns to idle, so repeated calls reuse
   * the same bytes; in the pending state the raw bytes come back unparsed.
   */
  public byte[] getBytes()
  {
    if (isWriting())
    {
      this.body.clear();
      writeBody(this.body);
      clearState();
    }
    return (this.body.getBytes());
  }


  /**
   * Calls getBytes first so a packet awaiting writing reports the length of its rebuilt body.
   */
  public int getLength()
  {
    getBytes();
    return (this.body.length());
  }


  /**
   * Stores the given bytes as the body and marks them pending, deferring parsing until update
   * runs.
   */
  public void appendBytes(byte[] bytes,
                          int length)
  {
    this.body.setValue(bytes,
                  length);
    markPending();
  }


  public boolean isReady()
  {
    return (this.ready);
  }


  public void setReady(boolean ready)
  {
    this.ready = ready;
  }


  public int getTag()
  {
    return (this.tag);
  }


  public boolean isSubpacket()
  {
    return (this.subpacket);
  }


  public boolean isCritical()
  {
    return (this.critical);
  }


  public boolean isStreaming()
  {
    return (false);
  }


  /**
   * Drops the body, returns to idle and rewinds the cursor; tag and flags are kept.
   */
  public void reset()
  {
    this.body.clear();
    clearState();
    resetPos();
  }


  protected void parseBody()
    throws CodecException
  {
  }


  protected void writeBody(ByteBuffer2 body)
    throws CodecException
  {
  }


  /**
   * Parses once per appendBytes, starting from position 0, and then returns to idle. If parseBody
   * throws, the state stays pending and the next update tries again.
   */
  protected void update()
  {
    if (isPending())
    {
      resetPos();
      parseBody();
      clearState();
    }
  }


  /**
   * Unlike setTag, this empties the body at once and leaves the tag unchanged.
   */
  protected void beginWrite()
  {
    this.body.clear();
    this.state = 1;
  }


  protected void markPending()
  {
    this.state = 2;
  }


  protected void clearState()
  {
    this.state = 0;
  }


  protected boolean isWriting()
  {
    return (this.state == 1);
  }


  protected boolean isPending()
  {
    return (this.state == 2);
  }


  protected int getPos()
  {
    return (this.pos);
  }


  protected void resetPos()
  {
    this.pos = 0;
  }


  protected boolean hasMore()
  {
    return (this.pos < this.body
      .length());
  }


  /**
   * Reads an unsigned value of one to four octets at pos and moves past it; other widths fail with
   * code 105. A single octet is masked to 0..255, so byte 0xFF reads as 255, not -1.
   */
  protected int readOctets(int length)
    throws CodecException
  {
    if ((length < 1) ||
        (length > 4))
    {
      throw new CodecException(
        105,
        PgpUtil.getErrorMessage(105));
    }
    ensureAvailable(length);
    int value;
    if (length == 1)
    {
      value = ((int) (this.body.getBytes()[this.pos]) & 0x000000FF);
    }
    else
    {
      value = PgpUtil.readInt(
        this.body.getBytes(),
        this.pos,
        length);
    }
    this.pos += length;
    return (value);
  }


  /**
   * Appends value as one to four octets; width 1 keeps only the low byte, e.g. 0x1234 writes 0x34.
   */
  protected static void writeOctets(ByteBuffer2 body,
                                    int value,
                                    int length)
    throws CodecException
  {
    if ((length < 1) ||
        (length > 4))
    {
      throw new CodecException(
        106,
        PgpUtil.getErrorMessage(106));
    }
    if (length == 1)
    {
      body.append((byte) (value & 0x000000FF));
    }
    else
    {
      PgpUtil.writeInt(
        body,
        value,
        length);
    }
  }


  /**
   * Overwrites bytes already in the buffer at offset instead of appending, so offset plus length
   * must fit within the current length or it fails with code 106.
   */
  protected static void writeOctetsAt(ByteBuffer2 body,
                                      int offset,
                                      int value,
                                      int length)
    throws CodecException
  {
    if ((length < 1) ||
        (length > 4) ||
        (((body.length() - offset)) < length))
    {
      throw new CodecException(
        106,
        PgpUtil.getErrorMessage(106));
    }
    if (length == 1)
    {
      body
        .setAt(
          offset,
          (byte) (value & 0x000000FF));
    }
    else
    {
      byte[] bytes = new byte [length];
      // Wider values are encoded into a scratch array by ByteArrays.putLong and copied over byte
      // by byte.
      ByteArrays.putLong(
        (long) value,
        bytes,
        0,
        length);
      for (int i = 0; i < length; ++i)
      {
        body.setAt(
          offset + i,
          bytes[i]);
      }
    }
  }


  /**
   * Reads a four-octet count of seconds and returns milliseconds, e.g. 60 becomes 60000.
   */
  protected long readTimestamp()
    throws CodecException
  {
    ensureAvailable(4);
    long value = PgpUtil.readInt(
      this
        .body
        .getBytes(),
      this.pos,
      4);
    this.pos += 4;
    return (value * 1000L);
  }


  /**
   * Converts milliseconds back to four octets of seconds and drops any remainder: 1500 ms writes
   * 1.
   */
  protected static void writeTimestamp(ByteBuffer2 body,
                                       long value)
    throws CodecException
  {
    writeOctets(
      body,
      (int) (value / 1000L),
      4);
  }


  /**
   * Reads a one-octet length and then that many bytes into the target; e.g. 0x03 followed by three
   * bytes moves pos by four.
   */
  protected void readLengthPrefixed(ByteBuffer2 body)
    throws CodecException
  {
    ensureAvailable(1);
    int length = readOctets(1);
    ensureAvailable(length);
    body.append(
      this.body
        .bytesFrom(this.pos),
      length);
    this.pos += length;
  }


  /**
   * Rejects a null or empty array and writes the length as a single octet ahead of the bytes.
   */
  protected static void writeBytesWithLength(ByteBuffer2 body,
                                             byte[] bytes)
  {
    if ((bytes == null) ||
        (bytes.length == 0))
    {
      throw new CodecException(
        106,
        PgpUtil.getErrorMessage(106));
    }
    int length = bytes.length;
    writeOctets(
      body,
      length,
      1);
    body.append(
      bytes,
      length);
  }


  protected void readStrippedMpi(ByteBuffer2 body)
    throws CodecException
  {
    readMpi(
      body,
      true);
  }


  /**
   * Reads a two-octet bit count and takes (bits + 7) / 8 octets, e.g. 1023 bits gives 128 octets
   * and 9 bits gives 2. With stripLeadingOctets, leading zero octets are dropped from the copy,
   * but pos still moves by the full declared width.
   */
  protected void readMpi(ByteBuffer2 body,
                         boolean stripLeadingOctets)
    throws CodecException
  {
    ensureAvailable(2);
    int bitLength = readOctets(2);
    int octetLength = (bitLength + 7) / 8;
    ensureAvailable(octetLength);
    ByteBuffer2 tmp = new ByteBuffer2();
    tmp.setValue(
      this.body
        .bytesFrom(this.pos),
      octetLength);
    while ((stripLeadingOctets) &&
           (tmp.length() > 0) &&
           (tmp.getBytes()[0] == 0))
    {
      tmp.removeFirst(1);
    }
    body.append(
      tmp.getBytes(),
      tmp.length());
    this.pos += octetLength;
  }


  /**
   * Writes only the two-octet bit length, counting from the highest set bit: for {0x01, 0xFF} the
   * seven leading zero bits leave 16 - 7 = 9. An all-zero array yields 0.
   */
  protected static void writeMpiBits(ByteBuffer2 body,
                                     byte[] bytes,
                                     int length)
    throws CodecException
  {
    if (bytes == null)
    {
      throw new CodecException(
        106,
        PgpUtil.getErrorMessage(106));
    }
    int bitLength = length * 8;
    boolean stop = false;
    for (int i = 0; (!(stop)) &&
                    (i < length); ++i)
    {
      for (int j = 7; (!(stop)) && (j >= 0); --j)
      {
        if (PgpUtil.isBitSet(
              bytes[i],
              j))
        {
          stop = true;
        }
        else
        {
          --bitLength;
        }
      }
    }
    writeOctets(
      body,
      bitLength,
      2);
  }


  /**
   * Writes the bit length the same way as writeMpiBits, then the bytes starting at the first one
   * that holds a set bit.
   */
  protected static void writeMpi(ByteBuffer2 body,
                                 byte[] bytes,
                                 int length)
    throws CodecException
  {
    if (bytes == null)
    {
      throw new CodecException(
        106,
        PgpUtil.getErrorMessage(106));
    }
    int effChrLength = length * 8;
    boolean stop = false;
    int i;
    for (i = 0; (!(stop)) &&
                (i < length); ++i)
    {
      for (int j = 7; (!(stop)) && (j >= 0); --j)
      {
        if (PgpUtil.isBitSet(
              bytes[i],
              j))
        {
          stop = true;
        }
        else
        {
          --effChrLength;
        }
      }
    }
    // The loop leaves i one past the byte where the set bit was found. For {0x00, 0x01, 0xFF} it
    // ends at 2, so stepping back writes the count 9 and then the two bytes from index 1.
    --i;
    writeOctets(
      body,
      effChrLength,
      2);
    body.append(
      ByteArrays.slice(
        bytes,
        i,
        length - i));
  }


  /**
   * Reads length bytes through readBytes, which checks bounds and moves pos, then appends them to
   * the target.
   */
  protected void copyBytes(ByteBuffer2 body,
                           int length)
    throws CodecException
  {
    byte[] buffer = readBytes(length);
    body.append(buffer);
  }


  /**
   * Same steps as copyBytes.
   */
  protected void copyBytesTo(ByteBuffer2 body,
                             int length)
    throws CodecException
  {
    byte[] buffer = readBytes(length);
    body.append(buffer);
  }


  /**
   * A negative length means the rest of the body from pos; e.g. with 10 bytes and pos 4, six bytes
   * are returned.
   */
  protected byte[] readBytes(int length)
    throws CodecException
  {
    if (length < 0)
    {
      length = (this.body
        .length() - this.pos);
    }
    ensureAvailable(length);
    byte[] bytes = ByteArrays.slice(
      this.body
        .bytesFrom(this.pos),
      0,
      length);
    this.pos += length;
    return (bytes);
  }


  /**
   * Works like readBytes but appends the range straight into the target through
   * PgpUtil.appendRange instead of returning an array.
   */
  protected void readInto(ByteBuffer2 body,
                          int length)
    throws CodecException
  {
    if (length < 0)
    {
      length = (this.body
        .length() - this.pos);
    }
    ensureAvailable(length);
    PgpUtil.appendRange(
      body,
      this.body
        .getBytes(),
      this.pos,
      length);
    this.pos += length;
  }


  /**
   * Appends the string in the form PgpUtil.encodeString produces.
   */
  protected static void writeString(ByteBuffer2 body,
                                    String value)
    throws CodecException
  {
    body.append(
      PgpUtil.encodeString(value));
  }


  /**
   * Copies exactly eight bytes and fails if fewer remain.
   */
  protected void readEightBytes(ByteBuffer2 body)
    throws CodecException
  {
    copyBytes(
      body,
      8);
  }


  /**
   * Requires a non-null array and a length of exactly eight.
   */
  protected static void writeEightBytes(ByteBuffer2 body,
                                        byte[] bytes,
                                        int length)
    throws CodecException
  {
    if ((bytes == null) ||
        (length != 8))
    {
      throw new CodecException(
        106,
        PgpUtil.getErrorMessage(106));
    }
    body.append(
      bytes,
      length);
  }


  /**
   * SizedValue.read parses at pos and returns how many bytes it consumed; only two bytes are
   * checked beforehand.
   */
  protected void readSized(SizedValue sizedValue)
    throws CodecException
  {
    ensureAvailable(2);
    this.pos += sizedValue.read(
      this.body
        .getBytes(),
      this.pos);
  }


  protected static void writeSized(ByteBuffer2 body,
                                   SizedValue sizedValue)
    throws CodecException
  {
    if (sizedValue == null)
    {
      throw new CodecException(
        106,
        PgpUtil.getErrorMessage(106));
    }
    sizedValue.write(body);
  }


  /**
   * Fails with code 105 when fewer than length bytes remain after pos.
   */
  protected void ensureAvailable(int length)
    throws CodecException
  {
    if ((this.pos + length) > this.body
      .length())
    {
      throw new CodecException(
        105,
        PgpUtil.getErrorMessage(105));
    }
  }


  /**
   * Appends one line per packet, running update first so pending bytes are parsed. toString here
   * returns describe, so useString makes a difference only where a subclass overrides toString. A
   * null vector writes nothing.
   */
  public static void writeAll(ByteBuffer2 tempBuf,
                              Vector packets,
                              boolean useString)
  {
    for (int i = 0; (packets != null) &&
                    (i < packets.size()); ++i)
    {
      PgpPacket packet = (PgpPacket) packets
        .get(i);
      packet.update();
      tempBuf.append(useString ? packet.toString() : packet
        .describe());
      tempBuf.append("\r\n");
    }
  }


  /**
   * Lead octets 0xE0 through 0xFE count as partial; 0xFF is excluded because it introduces a
   * four-octet length.
   */
  public static boolean isPartialLength(byte lengthByte)
  {
    int length = (((int) lengthByte) & 0x000000FF);
    return ((length > 0x000000DF) &&
            (length < 0x000000FF));
  }


  /**
   * Decodes a length field; with widthOnly it returns how many length octets follow header[0]
   * instead of the length itself.
   */
  public static long decodeLength(byte[] header,
                                  boolean newFormat,
                                  boolean widthOnly)
  {
    int lengthByte = (((int) (header[0])) & 0x000000FF);
    if (newFormat)
    {
      if (PgpPacket.isPartialLength(header[0]))
      {
        // A partial length is a power of two taken from the low five bits: 0xE3 gives 1 << 3 = 8.
        return (widthOnly ? 0L : (1 << (lengthByte & 0x0000001F)));
      }
      else if ((lengthByte >= 0x000000C0) &&
               (lengthByte <= 0x000000DF))
      {
        // The two-octet form covers 192 to 8383: bytes 0xC3 0x28 give ((0xC3 - 0xC0) << 8) + 0x28
        // + 192 = 1000.
        return (widthOnly ? 1L : (((lengthByte - 0x000000C0) << 8) + (((int) (header[1])) & 0x000000FF) + 0x000000C0));
      }
      else if (lengthByte == 0x000000FF)
      {
        // 0xFF is followed by four octets that hold the length.
        return (widthOnly ? 4L : PgpUtil.readLong(
          header,
          1,
          4));
      }
      else
      {
        // Any remaining lead octet, below 0xC0, is the length itself.
        return (widthOnly ? 0L : (long) lengthByte);
      }
    }
    else
    {
      // In this form the low two bits of header[0] choose the width: 0 gives one octet, 1 gives
      // two and 2 gives four.
      int lengthType = ((((int) (header[0])) & 0x000000FF) & 0x00000003);
      if (lengthType < 3)
      {
        int lengthOffset = lengthType + ((lengthType == 2) ? 2 : 1);
        return (widthOnly ? lengthOffset : PgpUtil.readLong(
          header,
          1,
          lengthOffset));
      }
      else
      {
        // Type 3 carries no stored length and is reported as -1.
        return (-1L);
      }
    }
  }


  /**
   * Encodes a length in the shortest form that decodeLength reads. With canBePartial, 131072 bytes
   * or more emit only the partial marker 0xF1, which stands for 1 << 17 = 131072, and no length
   * value.
   */
  public static void writeLength(ByteBuffer2 body,
                                 int length,
                                 boolean canBePartial)
  {
    if ((canBePartial) &&
        (length >= 0x00020000))
    {
      body.append((byte) 0x000000F1);
    }
    else if (length > 0x000020BF)
    {
      // Above 8383 the two-octet form cannot fit, so 0xFF and four octets are written.
      body.append((byte) 0x000000FF);
      PgpUtil.writeInt(
        body,
        length,
        4);
    }
    else if (length >= 0x000000C0)
    {
      // Inverse of the two-octet decoding: 1000 gives l = 808, written as 0xC3 then 0x28.
      int l = length - 0x000000C0;
      body
        .append(
          (byte) ((l >> 8) + 0x000000C0));
      body.append((byte) (l & 0x000000FF));
    }
    else
    {
      // Below 192 a single octet holds the length.
      body.append((byte) (length & 0x000000FF));
    }
  }


  /**
   * Appends a titled, tab-indented block with one line per packet; a null or empty vector adds
   * nothing, not even the title.
   */
  protected static void writeSection(String prefix,
                                     Vector packets,
                                     ByteBuffer2 desc)
  {
    if ((packets != null) &&
        (packets.size() > 0))
    {
      desc.append("\r\n\t");
      desc.append(prefix);
      desc.append(": ");

      for (int i = 0; i < packets.size(); ++i)
      {
        PgpPacket packet = (PgpPacket) packets
          .get(i);
        desc.append("\r\n\t\t");
        desc.append(packet.toString());
      }
    }
  }


  /**
   * Builds one line with the tag, the critical flag for subpackets, the name looked up by tag and
   * the body length. getBytes runs first, so a packet awaiting writing is rebuilt before it is
   * measured.
   */
  public String describe()
  {
    ByteBuffer2 tempBuf = new ByteBuffer2();
    tempBuf.setValue(
      getBytes(),
      getLength());
    this.descBuilder.clear();
    this
      .descBuilder
      .setValue(
        this.subpacket ? "subpacket type:\t" : "packet tag:\t");
    this
      .descBuilder
      .append(this.tag);
    this.descBuilder.append(",\t");
    if (this.subpacket)
    {
      this.descBuilder.append("critical:\t");
      this
        .descBuilder
        .append(this.critical ? "True" : "False");
      this.descBuilder.append(",\t");
    }
    this
      .descBuilder
      .append(
        this.subpacket ? PgpUtil.getSubpacketName(this.tag) : PgpUtil.getPacketName(this.tag));
    this.descBuilder.append(",\tlen: ");
    this.descBuilder.append(
      tempBuf.length());
    return (this.descBuilder.getValue());
  }


  @Override
  public String toString()
  {
    return (describe());
  }


  /**
   * Copies cursor, state and flags from another packet but not its tag. A positive offset takes
   * only the first offset bytes of its body and puts the cursor at their end; otherwise the whole
   * body is appended and the other packet's cursor is kept.
   */
  void copyPartial(PgpPacket packet,
                   int offset)
  {
    if (offset > 0)
    {
      this.body.setValue(
        packet.body.getValue(),
        offset);
      this.pos = offset;
    }
    else
    {
      this.pos = packet.pos;
      this.body.append(
        packet.body);
    }
    this.ready = packet.ready;
    this.state = packet.state;
    this.subpacket = packet.subpacket;
    this.critical = packet.critical;
  }


  /**
   * Appends the other packet's body and description text to this one's, so on a fresh packet it
   * yields a copy, then takes over each remaining field.
   */
  public void copyFrom(PgpPacket packet)
  {
    this.body.append(
      packet.body);
    this.descBuilder.append(
      packet.descBuilder);
    this.ready = packet.ready;
    this.tag = packet.tag;
    this.state = packet.state;
    this.pos = packet.pos;
    this.subpacket = packet.subpacket;
    this.critical = packet.critical;
  }
}
