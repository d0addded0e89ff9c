package CalroVia;

/**
 * A MAX_STREAMS frame (type 0x12 bidirectional, 0x13 unidirectional): Maximum Streams.
 */
class MaxStreamsFrame extends VarIntFrame {
	public MaxStreamsFrame() {
		super(18, new long[1]);
	}
}
