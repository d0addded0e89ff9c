/*
 * Holds four ByteBuffer2 instances that reset empties together and clone duplicates together.
 */
package CalroVia;

public class SignatureBuffers implements Cloneable {
    private ByteBuffer2 headerBuffer = new ByteBuffer2();
    private ByteBuffer2 bodyBuffer = new ByteBuffer2();
    private ByteBuffer2 saltBuffer = new ByteBuffer2();
    private ByteBuffer2 fingerprintBuffer = new ByteBuffer2();

    public void reset() {
        headerBuffer.clear();
        bodyBuffer.clear();
        saltBuffer.clear();
        fingerprintBuffer.clear();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies only the field references, so without the following reassignments the
        // clone and the original would share the same four buffer objects.
        SignatureBuffers copy = (SignatureBuffers) super.clone();
        copy.headerBuffer = headerBuffer.copy();
        copy.bodyBuffer = bodyBuffer.copy();
        copy.saltBuffer = saltBuffer.copy();
        copy.fingerprintBuffer = fingerprintBuffer.copy();
        return copy;
    }
}
