/*
 * Holds a text and an optional numeric code read from a nested tagged structure; the code stays -1
 * when nothing follows the text.
 */
package CalroVia;

class ProtocolInfo
{
    public String text;
    public int code;
    
    public ProtocolInfo() {
        this.text = "";
        this.code = -1;
    }
    
    public void readFrom(final TagReader reader, final int tag) {
        reader.enter(tag);
        this.text = reader.readString();
        if (reader.hasMore()) {
            reader.enter(160);
            this.code = reader.readInt();
            reader.exit();
        }
        reader.exit();
    }
}
