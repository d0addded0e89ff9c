/*
 * Serializes a message through CoderBase into a byte array laid out as the int type, the payload,
 * the int flags, the header and the trailer, in that fixed order.
 */
package CalroVia;

class BinaryMessage {
    public int type = 0;
    public int flags = 0;
    public byte[] header;
    public byte[] payload;
    public byte[] trailer;

    public byte[] toBytes() {
        CoderBase writer = new CoderBase();
        writer.writeInt(type);
        // each byte array is written as its length followed by its content
        int len = payload == null ? 0 : payload.length;
        writer.writeInt(len);
        if (len > 0) {
            writer.writeBytes(payload);
        }
        writer.writeInt(flags);
        len = header == null ? 0 : header.length;
        writer.writeInt(len);
        if (len > 0) {
            writer.writeBytes(header);
        }
        len = trailer == null ? 0 : trailer.length;
        writer.writeInt(len);
        if (len > 0) {
            writer.writeBytes(trailer);
        }
        return writer.toByteArray();
    }
}
