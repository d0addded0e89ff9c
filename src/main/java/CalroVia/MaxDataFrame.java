package CalroVia;

/**
 * A MAX_DATA frame (type 0x10): Maximum Data.
 */
class MaxDataFrame extends VarIntFrame {
	public MaxDataFrame() {
		super(16, new long[1]);
	}
}
