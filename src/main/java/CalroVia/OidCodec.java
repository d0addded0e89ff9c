package CalroVia;

/**
 * An X.509 otherName: the type's OBJECT IDENTIFIER and the value, an explicit [0]
 * around one element (for a user principal name, a UTF8String).
 */
class OidCodec extends BaseCodec
{
  OidValue oid = new OidValue();
  ExplicitValue value = new ExplicitValue();

  /** The [0] around the value's element. */
  static class ExplicitValue extends BaseCodec
  {
    BaseCodec octets = new BaseCodec();

    ExplicitValue()
    {
      super(0xA0);
      octets.setValidate(false);
    }

    @Override
    protected int decodeBytes(byte[] data, int offset)
    {
      offset = octets.decode(data, offset);
      if (!octets.decoded) {
        return offset;
      }
      return finishDecode(data, offset);
    }
  }

  @Override
  protected int decodeBytes(byte[] data, int offset)
  {
    offset = oid.decode(data, offset);
    if (!oid.decoded) {
      return offset;
    }
    offset = value.decode(data, offset);
    if (!value.decoded) {
      return offset;
    }
    return finishDecode(data, offset);
  }
}
