package CalroVia;

/**
 * A PATH_CHALLENGE frame (type 0x1a): 8 bytes of data, which a PATH_RESPONSE echoes.
 */
class PathChallengeFrame extends TypedElement {
	public byte[] data = new byte[8];

	public PathChallengeFrame() {
		type = 26;
	}

	@Override
	public void readFrom(PacketBuffer r) {
		data = r.readBytes(8);
	}

	@Override
	public void writeTo(PacketBuffer r) {
		r.writeByte(type);
		r.writeBytes(data);
	}
}
