/*
 * A ByteWriter whose coder is a StreamCoder, optionally loaded with a byte range when constructed.
 */
package CalroVia;

class CoderBase extends ByteWriter {

	CoderBase() {
	}

	CoderBase(byte[] data, int offset, int length) {
		this();
		load(data, offset, length);
	}

	CoderBase(byte[] data) {
		this(data, 0, data.length);
	}

	@Override
	protected Coder createCoder() {
		return new StreamCoder();
	}
}
