package CalroVia;

/**
 * A STREAM_DATA_BLOCKED frame (type 0x15): Stream ID, Maximum Stream Data.
 */
class StreamDataBlockedFrame extends VarIntFrame {
	public StreamDataBlockedFrame() {
		super(21, new long[2]);
	}
}
