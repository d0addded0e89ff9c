/*
 * Encodes and decodes a tag-48 value made of an OID followed by a second element tagged 0xa0.
 * Decoding reads the parts in order and returns the current offset early if one is not fully
 * decoded. Encoding writes both parts into a fresh buffer, wraps it in this tag and appends it.
 */
package CalroVia;

class CompositeEncoder extends BaseCodec
{
    //Fields
    OidValue firstPart = new OidValue();
    BaseCodec secondPart = new BaseCodec(0xa0);

    public CompositeEncoder()
    {
        this.tag = 48;
    }

    @Override
    protected int decodeBytes(byte[] data, int start)
    {
        int offset = start;

        offset = firstPart.decode(data, offset);
        if(!firstPart.decoded)
        {
            return offset;
        }

        offset = secondPart.decode(data, offset);
        if(!secondPart.decoded)
        {
            return offset;
        }

        return finishDecode(data, offset);
    }

    @Override
    public void writeTo(PayloadWriter writer) throws CodecException
    {
        PayloadWriter payload = new PayloadWriter();

        firstPart.writeTo(payload);
        secondPart.writeTo(payload);

        payload.wrap(this.tag);
        writer.write(payload.toByteArray());
    }
}
