package CalroVia;

/**
 * A HANDSHAKE_DONE frame (type 0x1e): the type alone.
 */
class HandshakeDoneFrame extends VarIntFrame {
	public HandshakeDoneFrame() {
		super(30);
	}
}
