/*
 * Copies every byte written to an underlying stream into a TraceLog under the stream's name, after
 * first tracing a header at construction. Each write goes to the real stream before it is traced,
 * so a write that throws is not traced. flush and close reach only the underlying stream.
 */
package CalroVia;

import java.io.IOException;
import java.io.OutputStream;

class LoggingOutputStream extends OutputStream {
	private TraceLog sink;
	private OutputStream out;
	private String streamName = "";

	public LoggingOutputStream(OutputStream out, TraceLog sink, String streamName, String header) {
		this.out = out;
		this.sink = sink;
		this.streamName = streamName;
		this.logHeader(header);
	}

	@Override
	public void write(int value) throws IOException {
		this.out.write(value);
		byte[] single = new byte[1];
		// Only the low 8 bits are kept, as OutputStream.write(int) sends; e.g. 0x1FF is traced as
		// 0xFF.
		single[0] = (byte)(value & 255);
		this.sink.trace(this.streamName, single, 0, 1);
	}

	@Override
	public void write(byte[] data, int offset, int length) throws IOException {
		this.out.write(data, offset, length);
		this.sink.trace(this.streamName, data, offset, length);
	}

	@Override
	public void flush() throws IOException {
		this.out.flush();
	}

	@Override
	public void close() throws IOException {
		this.out.close();
	}

	// Traces the header, terminated by a blank line.
	private void logHeader(String header) {
		String text = header;
		if (this.sink != null && this.sink.isEnabled()) {
			if (header != null && header.length() != 0) {
				// Pads the header so it ends in a blank line: "GET /\r\n" gains one CRLF, "GET /"
				// gains two, and a header already ending in "\r\n\r\n" is traced as is.
				if (!header.endsWith("\r\n\r\n")) {
					if (header.endsWith("\r\n")) {
						text = header + "\r\n";
					} else {
						text = header + "\r\n\r\n";
					}
				}

				byte[] bytes = ByteArrays.toBytes(text);
				this.sink.trace(this.streamName, bytes, 0, bytes.length);
			}
		}
	}
}
