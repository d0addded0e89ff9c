package CalroVia;

/**
 * A PADDING frame (type 0x00): the type alone.
 */
class PaddingFrame extends VarIntFrame {
	public PaddingFrame() {
		super(0);
	}
}
