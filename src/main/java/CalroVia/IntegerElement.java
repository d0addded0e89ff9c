package CalroVia;

import java.math.BigInteger;

/**
 * An ASN.1 INTEGER (tag 2), written in minimal two's complement.
 */
class IntegerElement extends BaseCodec
{
  public int value;

  IntegerElement()
  {
    super(2);
  }

  @Override
  public void writeTo(PayloadWriter out) throws CodecException
  {
    out.write(BigInteger.valueOf(value).toByteArray(), tag);
  }

  @Override
  protected void initialize()
  {
    value = new BigInteger(bytes).intValue();
  }
}
