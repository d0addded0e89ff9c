package CalroVia;

/**
 * A RETIRE_CONNECTION_ID frame (type 0x19): Sequence Number.
 */
class RetireConnectionIdFrame extends VarIntFrame {
	public RetireConnectionIdFrame() {
		super(25, new long[1]);
	}
}
