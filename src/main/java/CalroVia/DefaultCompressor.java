package CalroVia;

import java.util.zip.Deflater;

/**
 * Raw deflate (RFC 1951, no zlib header) through java.util.zip.Deflater.
 */
class DefaultCompressor implements Compressor
{
    private final Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
    private int flushMode = Deflater.NO_FLUSH;

    public void setLevel(int level) {
        this.deflater.setLevel(level);
    }

    public void setInput(byte[] bytes, int offset, int length) {
        this.deflater.setInput(bytes, offset, length);
    }

    public boolean needsInput() {
        return this.deflater.needsInput();
    }

    public int readOutput(byte[] bytes, int offset, int length) {
        int count = this.deflater.deflate(bytes, offset, length, this.flushMode);
        if (this.flushMode == Deflater.SYNC_FLUSH && count < length) {
            this.flushMode = Deflater.NO_FLUSH;
        }
        return count;
    }

    public void flush() {
        this.flushMode = Deflater.SYNC_FLUSH;
    }

    public boolean isFlushed() {
        return this.flushMode == Deflater.NO_FLUSH;
    }

    public void finish() {
        this.deflater.finish();
    }

    public boolean isFinished() {
        return this.deflater.finished();
    }

    public int readFinal(byte[] bytes, int offset, int length) {
        int count = this.deflater.deflate(bytes, offset, length);
        this.deflater.end();
        return count;
    }
}
