package CalroVia;

/**
 * Where a DeflaterStream (and a DelegatingOutputStream) puts its bytes.
 */
interface OutputSink
{
    void write(byte[] bytes, int offset, int length);

    void writeByte(int value);

    /** Passes on the bytes written so far. */
    void flush();

    /** The writer is done: the bytes written so far are the whole output. */
    void commit();
}
