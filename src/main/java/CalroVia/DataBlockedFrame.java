package CalroVia;

/**
 * A DATA_BLOCKED frame (type 0x14): Maximum Data.
 */
class DataBlockedFrame extends VarIntFrame {
	public DataBlockedFrame() {
		super(20, new long[1]);
	}
}
