package CalroVia;

/**
 * A PING frame (type 0x01): the type alone.
 */
class PingFrame extends VarIntFrame {
	public PingFrame() {
		super(1);
	}
}
