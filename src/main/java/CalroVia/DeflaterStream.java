/*
 * Compresses bytes through a Compressor and writes the result to an OutputSink, optionally XOR-ing
 * each byte with a stream cipher on the way. deflateInput feeds input in chunks of at most 1000
 * bytes and drains compressed output through a 4096-byte buffer until the compressor asks for more
 * input. finishDeflate flushes and commits. finishAll finishes the compressor, drains it, writes
 * its final bytes and commits. The short, int and long helpers write little-endian values directly
 * to the sink.
 */
package CalroVia;

import java.io.IOException;

class DeflaterStream
{
    /**
     * Left null by the constructors; while null, writeEncrypted passes bytes through unchanged.
     */
    protected StreamCipher cipher;
    private byte[] buffer;
    protected Compressor deflater;
    protected OutputSink output;
    
    public DeflaterStream(final OutputSink output, final Compressor deflater) {
        this.cipher = null;
        this.buffer = null;
        this.deflater = null;
        this.output = null;
        this.output = output;
        this.buffer = new byte[4096];
        this.deflater = deflater;
    }
    
    public DeflaterStream(final OutputSink sink) {
        this(sink, new DefaultCompressor());
    }
    
    public OutputSink getOutput() {
        return this.output;
    }
    
    /**
     * Only a DefaultCompressor's level can be changed; any other compressor ignores the call.
     */
    public void setLevel(final int level) {
        if (this.deflater instanceof DefaultCompressor) {
            ((DefaultCompressor)this.deflater).setLevel(level);
        }
    }
    
    /**
     * Drains at most one buffer of compressed output and writes it; the returned count is zero
     * when nothing was available.
     */
    private int fillBuffer() throws IOException {
        final int count = this.deflater.readOutput(this.buffer, 0, this.buffer.length);
        this.writeEncrypted(this.buffer, count);
        return count;
    }
    
    /**
     * Rewrites array in place, so after this call the caller's buffer holds cipher output rather
     * than the original bytes.
     */
    public void writeEncrypted(final byte[] array, final int length) throws IOException {
        if (this.cipher != null) {
            // The cipher state is updated with the plain byte before it is replaced.
            for (int i = 0; i < length; ++i) {
                final byte b = (byte)(array[i] ^ this.cipher.nextKeyByte());
                this.cipher.update(array[i]);
                array[i] = b;
            }
        }
        if (length > 0) {
            this.output.write(array, 0, length);
        }
    }
    
    public void deflateInput(final byte[] array, int offset, int length) throws IOException {
        while (length > 0) {
            // For example, 2500 input bytes are fed as chunks of 1000, 1000 and 500.
            final int chunk = (length < 1000) ? length : 1000;
            this.deflater.setInput(array, offset, chunk);
            while (!this.deflater.needsInput()) {
                // A drain that yields nothing while the compressor still holds input would
                // otherwise loop forever, so the method fails instead.
                if (this.fillBuffer() <= 0 && !this.deflater.needsInput()) {
                    throw new IOException("Failed to deflate input.");
                }
            }
            offset += chunk;
            length -= chunk;
        }
    }
    
    public void finishDeflate() throws IOException {
        this.deflater.flush();
        while (!this.deflater.isFlushed()) {
            this.fillBuffer();
        }
        this.output.commit();
    }
    
    public void finishAll() throws IOException {
        this.deflater.finish();
        while (!this.deflater.isFinished()) {
            // Same no-progress guard as in deflateInput, raised as a CodecException with code 199.
            if (this.fillBuffer() <= 0 && !this.deflater.isFinished()) {
                throw new CodecException(199, "Unable to deflate all input.");
            }
        }
        // These final bytes go straight to the sink, without passing through writeEncrypted.
        final int count = this.deflater.readFinal(this.buffer, 0, this.buffer.length);
        if (count > 0) {
            this.output.write(this.buffer, 0, count);
        }
        this.output.commit();
    }
    
    public void flushOutput() throws IOException {
        this.output.flush();
    }
    
    /**
     * Low byte first: 0x1234 is written as 0x34 then 0x12. writeInt and writeLong build on this,
     * so all three helpers are little-endian and bypass the cipher.
     */
    protected void writeShort(final int n) throws IOException {
        this.output.writeByte((byte)n);
        this.output.writeByte((byte)(n >> 8));
    }
    
    protected void writeInt(final int n) throws IOException {
        this.writeShort(n);
        this.writeShort(n >> 16);
    }
    
    protected void writeLong(final long n) throws IOException {
        this.writeInt((int)n);
        this.writeInt((int)(n >> 32));
    }
}
