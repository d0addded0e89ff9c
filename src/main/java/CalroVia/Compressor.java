package CalroVia;

/**
 * Compresses the input it is given into output that is read in pieces (DeflaterStream).
 */
interface Compressor
{
    void setInput(byte[] bytes, int offset, int length);

    boolean needsInput();

    /** Reads compressed output; returns the count of bytes read. */
    int readOutput(byte[] bytes, int offset, int length);

    /** Asks for all the input given so far to come out in the output (a sync flush). */
    void flush();

    boolean isFlushed();

    /** No more input: the output is to be completed. */
    void finish();

    boolean isFinished();

    /** Reads the output left once the compressor is finished. */
    int readFinal(byte[] bytes, int offset, int length);
}
