package CalroVia;

/**
 * The owner of PooledBuffers, which takes a buffer back when it is released.
 */
interface BufferPool {
    void release(PooledBuffer buffer);
}
