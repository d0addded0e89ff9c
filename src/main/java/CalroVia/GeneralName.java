/*
 * Encodes and decodes one general-name entry of a subject alternative name as a context-specific
 * tagged value, 0xA0 by default. The low four bits of the tag select the form: string forms 1, 2
 * and 6, an address form 7, and an OID-based form 0 that is only decoded. The field tag keeps that
 * low nibble, while the inherited tag keeps the full tag byte.
 */
package CalroVia;

class GeneralName extends BaseCodec
{
  String value;
  int tag = 0;

  public GeneralName()
  {
    value = "";
    tag=0;
    super.tag = 0xA0;
  }
  @Override
  public void writeTo(PayloadWriter pw) throws CodecException
  {
    PayloadWriter tpw = new PayloadWriter();
    tpw.writeTag(super.tag);
    // The low nibble is recorded before the switch, so the field matches the form being written.
    tag =((super.tag & 0x0F));
    switch ((super.tag & 0x0F))
    {
      case (byte) 0x01:
      case (byte) 0x02:
      case (byte) 0x06:
      {
        tpw.write(ByteArrays.toBytes(value));
        break;
      }
      case (byte) 0x07:
      {
        String[] list = StringUtils.split(value, ".");
        if (list.length != 4)
        {
          throw new CodecException(value + " not supported");
        }
        byte[] isAddr = new byte[4];
        isAddr[0] = (byte) (Integer.parseInt(list[0]) & 0xFF);
        isAddr[1] = (byte) (Integer.parseInt(list[1]) & 0xFF);
        isAddr[2] = (byte) (Integer.parseInt(list[2]) & 0xFF);
        isAddr[3] = (byte) (Integer.parseInt(list[3]) & 0xFF);
        tpw.write(isAddr);
        break;
      }
      default:
      {
        throw new CodecException("SubjectAltName:" + super.tag + " not supported.");
      }
    }
    pw.writeBytes(tpw.toByteArray());
  }
  @Override
  public int decode(byte[] msg, int idx)
  {
    // Reading past the end consumes nothing and returns idx unchanged.
    if (idx >= msg.length)
    {
      return idx;
    }
    int start, end;
    start = idx;
    BaseCodec codec = null;
    tag = (peekTag(msg, idx) & 0x0F);
    switch (tag)
    {
      case (byte) 0x00:
      {
        codec = new OidCodec();
        break;
      }
      case (byte) 0x01:
      {
        codec = new BaseCodec();
        break;
      }
      case (byte) 0x02:
      {
        codec = new BaseCodec();
        break;
      }
      case (byte) 0x06:
      {
        codec = new BaseCodec();
        break;
      }
      case (byte) 0x07:
      {
        codec = new BaseCodec();
        break;
      }

      default:
      {
        codec = new BaseCodec();
        break;
      }
    }
    // Stores the context-specific tag as 0x80 plus the nibble, e.g. 0x87 for an address.
    super.tag = tag | 0x80;
    codec.setTag(peekTag(msg, idx));
    end = codec.decode(msg, idx);

    // An undecoded value returns the start index, so the caller sees no bytes consumed.
    if (!codec.decoded)
    {
      return start;
    }
    // Microsoft user principal name: read up to the first zero byte
    if (tag == 0 && ((OidCodec) codec).oid.oid.equals("1.3.6.1.4.1.311.20.2.3"))
    {
      byte[] t = ((OidCodec) codec).value.octets.bytes;
      int k = 0;
      for (k = 0; k < t.length; k++)
      {
        if (t[k] == 0)
        {
          break;
        }
      }
      value = StringUtils.getString(ByteArrays.slice(t, 0, k));
    }
    else if (tag == 7)
    {
      // Four bytes are shown as dotted IPv4 and sixteen through ipv6ToString; any other length
      // throws CodecException 446.
      if (codec.bytes.length == 4)
      {
        value = String.valueOf(codec.bytes[0] & 0xFF) + "." + String.valueOf(codec.bytes[1] & 0xFF) + "." + String.valueOf(codec.bytes[2] & 0xFF) + "." + String.valueOf(codec.bytes[3] & 0xFF);
      }
      else if (codec.bytes.length == 16)
      {
        value = ByteArrays.ipv6ToString(codec.bytes);
      }
      else
      {
        throw new CodecException(446, "Error decoding.");
      }
    }
    else
    {
      value = StringUtils.getString(codec.bytes);
    }
    // Content bounds are copied from the inner codec before finishDecode completes at its end
    // offset.
    contentStart = codec.contentStart;
    contentEnd = codec.contentEnd;
    return finishDecode(msg, end);
  }
}
