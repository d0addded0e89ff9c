package CalroVia;

class OidValue extends BaseCodec
{
  // //////////////////////////////////////////////////////////////////////////
  //
  // Member variables
  //
  // //////////////////////////////////////////////////////////////////////////

  // Object identifier.
  String oid;

  // //////////////////////////////////////////////////////////////////////////
  //
  // Methods
  //
  // //////////////////////////////////////////////////////////////////////////

  /**
   * Constructor
   */
  public OidValue() { super(); tag = 6; }

  /**
   * Encodes this value.
   */
  @Override
  public void writeTo(PayloadWriter output) throws CodecException
  {
    output.write(oid, tag);
  }

  @Override
  protected void initialize() {
    int[] oids = decodeSubIds();
    oid = formatOid(oids);
  }

  /**
   * Decodes and returns an Object identifier value.
   */
  private int[] decodeSubIds() throws CodecException {
    final int MaxObjID = 255;
    // maximum possible subids.
    int[] ids = new int[MaxObjID];
    // Slot 0 stays free for the split of the first encoded value, so at most 254 values fit.
    int idIdx = 1;

    // Empty content is rejected.
    if(this.length == 0)
      throw new CodecException(446, "Error decoding.");

    int dataIdx = 0;
    int len = this.length;
    while (len > 0) {

      // Each subidentifier is stored in base 128; a set high bit means more bytes follow.
      int value = 0;
      int b;
      do {
        if (len <= 0)
          throw new CodecException(446, "Error decoding: subidentifier truncated.");
        b = bytes[dataIdx++] & 0xFF;
        // The top 7 bits must be clear before the 7-bit shift, so value never overflows 32 bits.
        if ((value & 0xFE000000) != 0)
          throw new CodecException(446, "Error decoding: subidentifier too long.");
        value = (value << 7) + (b & 0x7F);
        --len;
      } while ((b & 0x80) != 0);

      if (idIdx == MaxObjID)
        throw new CodecException(446, "Error decoding: MaxObjID value (" + MaxObjID + ") has been reached.");

      ids[idIdx++] = value;
    }

    // resize and normalize: the first encoded value holds the first two components.
    int[] newIds = new int[idIdx];
    System.arraycopy(ids, 0, newIds, 0, idIdx);

    // The first encoded value holds two components. For example, 43 becomes 1 and 3, which is
    // printed as "1.3".
    int firstID = newIds[1];
    newIds[0] = firstID / 40;
    newIds[1] = firstID % 40;

    return newIds;
  }

  /**
   * Formats an array of ids into an ObjectIdentifier string
   */
  private static String formatOid(int[] ids) {
    StringBuffer result = new StringBuffer();
    int len = ids.length;

    for(int i = 0; i < len; i++) {
      // Values are printed as unsigned, since a full 32-bit value can set the sign bit.
      result.append(0xFFFFFFFFL & ids[i]);
      if (i < len - 1) {
        result.append('.');
      }
    }

    return result.toString();
  }
}
