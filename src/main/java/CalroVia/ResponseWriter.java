/*
 * Declares the write callbacks a response sink accepts. They range from bare codes and status
 * values through name/value pairs, triples and timing figures to multi-field records, entries and
 * raw byte payloads with flag arrays. Callers pick the method that matches the shape of each item.
 * Only the signatures are fixed here.
 */
package CalroVia;

public interface ResponseWriter {
	void writeCode(final int code);
	
	void writeCodeMessage(final int code, final String message);
	
	void writeFlagged(final int code, final int value, final boolean[] flags);
	
	void writePair(final String name, final String value);
	
	void writeTriple(final int code, final String name, final String value);
	
	/**
	 * Takes start and end as longs along with an item count, so a single call reports one timed
	 * span.
	 */
	void writeTiming(final int code, final long start, final long end, final int count);
	
	void writeRecord(final String name, final String value, final String type, final int code, final String detail, final long length, final int count, final String source, final String target, final boolean flag);
	
	void writeEntry(final String name, final String value, final String type, final String detail, final int offset, final int length, final String source);
	
	void writeBytes(final byte[] data, final String name, final String type, final String detail, final boolean[] flags);
	
	void writeText(final String text);
	
	void writeStatus(final int status);
	
	void writeData(final int code, final long offset, final int length, final byte[] data);
}
