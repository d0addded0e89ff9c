package CalroVia;

/**
 * A NEW_CONNECTION_ID frame (type 0x18): Sequence Number, Retire Prior To, the connection ID
 * (a length byte, then 1 to 20 bytes) and a 16-byte Stateless Reset Token.
 */
class NewConnectionIdFrame extends TypedElement {
	public long sequenceNumber;

	public long retirePriorTo;

	public byte[] connectionId = Constants.EMPTY_BYTES;

	public byte[] resetToken = new byte[16];

	public NewConnectionIdFrame() {
		type = 24;
	}

	@Override
	public void readFrom(PacketBuffer r) {
		sequenceNumber = r.readVarLong();
		retirePriorTo = r.readVarLong();
		connectionId = r.readBytes(r.readByte() & 0xFF);
		resetToken = r.readBytes(16);
	}

	@Override
	public void writeTo(PacketBuffer r) {
		r.writeByte(24);
		r.writeVarInt(sequenceNumber);
		r.writeVarInt(retirePriorTo);
		r.writeByte(connectionId.length);
		r.writeBytes(connectionId);
		r.writeBytes(resetToken);
	}
}
