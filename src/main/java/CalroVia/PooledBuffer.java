package CalroVia;

/**
 * The byte buffer with length.
 * 
 *
 */
public class PooledBuffer {
    // The byte array of the buffer.
    private byte[] buffer;

    // The used length.
    private int length;

    // The pool which owns the buffer.
    private BufferPool pool;

    /**
     * Constructs the buffer.
     * 
     * @param bufferSize
     *            Size of the buffer
     * @param owner
     *            Buffer pool which owns this buffer.
     */
    public PooledBuffer(int bufferSize, BufferPool owner) {
        buffer = new byte[bufferSize];
        length = 0;
        pool = owner;
    }

    /**
     * Gets buffer array
     * 
     * @return Buffer array.
     */
    public byte[] getBuffer() {
        return buffer;
    }

    /**
     * Gets used buffer length
     */
    public int getLength() {
        return length;
    }

    /**
     * Gets buffer capacity
     */
    public int getCapacity() {
        return buffer.length;
    }

    /**
     * Sets the used length of the buffer.
     * 
     * @param newLength
     *            New length.
     */
    public void setLength(int newLength) {
        // The length is not checked against the capacity.
        length = newLength;
    }

    /**
     * Release the buffer.
     */
    public void release() {
        // The length is reset, but the contents are not cleared. A buffer without an owner, such
        // as one from copyOf, is not returned to any pool.
        length = 0;
        if (pool != null) pool.release(this);
    }

    /**
     * Writes the data into the buffer.
     * 
     * @param sourceData
     *            Data source
     * @param sourceOffset
     *            Data source offset
     * @param numberOfBytesToCopy
     *            Number of bytes needed to be copied.
     * @throws Exception
     *             May throw exception during copying.
     */
    public void write(byte[] sourceData, int sourceOffset, int numberOfBytesToCopy) throws Exception {
        // The buffer does not grow; an overflowing write copies nothing.
        if ((getLength() + numberOfBytesToCopy) > getCapacity()) throw new Exception("Buffer size is not enough.");

        System.arraycopy(sourceData, sourceOffset, buffer, length, numberOfBytesToCopy);

        length += numberOfBytesToCopy;
    }

    /**
     * Constructs a new buffer that is the copy of myself.
     * 
     * @param requestSize
     *            Request size
     */
    public PooledBuffer copyOf(int requestSize) {

        // The copy has no owner and always starts at index 0. A requestSize larger than the
        // capacity makes arraycopy throw.
        PooledBuffer newBuffer = new PooledBuffer(requestSize, null);
        System.arraycopy(buffer, 0, newBuffer.getBuffer(), 0, requestSize);
        newBuffer.setLength(requestSize);

        return newBuffer;
    }
}
