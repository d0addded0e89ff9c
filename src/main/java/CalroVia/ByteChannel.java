/*
 * Contract for exchanging raw bytes: write, read at an offset, peek, flush.
 */
package CalroVia;

interface ByteChannel {
	void    flush();
	int     read(byte[] buf, int offset, boolean sync);
	byte[]  peek();
	void    write(byte[] buf);
}
