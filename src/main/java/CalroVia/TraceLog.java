package CalroVia;

/**
 * Where the bytes a stream sends are traced (LoggingOutputStream).
 */
interface TraceLog {
	boolean isEnabled();

	void trace(String streamName, byte[] data, int offset, int length);
}
