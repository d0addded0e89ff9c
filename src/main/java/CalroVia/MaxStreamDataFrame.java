package CalroVia;

/**
 * A MAX_STREAM_DATA frame (type 0x11): Stream ID, Maximum Stream Data.
 */
class MaxStreamDataFrame extends VarIntFrame {
	public MaxStreamDataFrame() {
		super(17, new long[2]);
	}
}
