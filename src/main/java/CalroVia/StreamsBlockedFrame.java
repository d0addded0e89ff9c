package CalroVia;

/**
 * A STREAMS_BLOCKED frame (type 0x16 bidirectional, 0x17 unidirectional): Maximum Streams.
 */
class StreamsBlockedFrame extends VarIntFrame {
	public StreamsBlockedFrame() {
		super(22, new long[1]);
	}
}
