package CalroVia;

class CompositeEncoder extends BaseCodec
{
    //Fields
    LeadingCodec firstPart = new LeadingCodec();
    TrailingCodec secondPart = new TrailingCodec();

    public CompositeEncoder()
    {
        this.tag = 48;
    }

    @Override
    protected int parse(byte[] data, int start)
    {
        int offset = start;

        offset = firstPart.decode(data, offset);
        if(!firstPart.complete)
        {
            return offset;
        }

        offset = secondPart.decode(data, offset);
        if(!secondPart.complete)
        {
            return offset;
        }

        return parseRemainder(data, offset);
    }

    @Override
    public void write(PayloadWriter writer) throws CodecException
    {
        PayloadWriter payload = new PayloadWriter();

        firstPart.write(payload);
        secondPart.write(payload);

        payload.wrap(this.tag);
        writer.write(payload.toByteArray());
    }
}
