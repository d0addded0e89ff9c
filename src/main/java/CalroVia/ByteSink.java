package CalroVia;

/**
 * A sink of byte values. Writes the byte values somewhere.
 */
public interface ByteSink {
	/**
	 * Writes 'length' bytes of data from 'buffer' starting at 'offset' into this sink.
	 *
	 * @param buffer
	 *            The data to write.
	 * @param offset
	 *            The offset from the beginning of 'buffer' of the data to write.
	 * @param length
	 *            The amount of data to write.
	 * @throws Exception if writing fails.
	 */
	void writeBytes(byte[] buffer, int offset, int length)
			throws Exception;
}
