package CalroVia;

/**
 * A NEW_TOKEN frame (type 0x07): Token Length, Token.
 */
class NewTokenFrame extends TypedElement {
	public byte[] token = Constants.EMPTY_BYTES;

	public NewTokenFrame() {
		type = 7;
	}

	@Override
	public void readFrom(PacketBuffer r) {
		token = r.readBytes(r.readVarInt());
	}

	@Override
	public void writeTo(PacketBuffer r) {
		r.writeByte(7);
		r.writeVarBytes(token);
	}
}
