package CalroVia;

/**
 * The frame of wire type 0x04, RESET_STREAM (TypedElement and QuicStream give it this name):
 * Stream ID, Application Protocol Error Code, Final Size.
 */
class StopSendingFrame extends VarIntFrame {
	public StopSendingFrame() {
		this(0, 0, 0);
	}

	public StopSendingFrame(long streamId, long errorCode, long finalSize) {
		super(4, streamId, errorCode, finalSize);
	}
}
