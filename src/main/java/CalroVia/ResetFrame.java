package CalroVia;

/**
 * The frame of wire type 0x05, STOP_SENDING (TypedElement and QuicStream give it this name):
 * Stream ID, Application Protocol Error Code.
 */
class ResetFrame extends VarIntFrame {
	public ResetFrame() {
		this(0, 0);
	}

	public ResetFrame(long streamId, long errorCode) {
		super(5, streamId, errorCode);
	}
}
