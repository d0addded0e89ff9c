/*
 * Holds a CRYPTO frame of type 6, made of a varint offset and a byte payload. writeTo emits the
 * type byte, the offset and the payload, while readFrom starts at the offset, so the type byte
 * must be consumed before readFrom is called.
 */
package CalroVia;

/**
 * Encapsulates a CRYPTO frame.
 *
 */
class CryptoFrame extends TypedElement {
	//
	// Public properties.
	//

	public long offset;

	public byte[] data;

	//
	// Constructors.
	//

	public CryptoFrame() {
		type = 6;
	}

	public CryptoFrame(long offset, byte[] data) {
		type = 6;
		this.offset = offset;
		this.data = data;
	}

	//
	// Overridden abstract methods.
	//

	@Override
	public void readFrom(PacketBuffer r) {
		offset = r.readVarInt();
		data = r.readBytes((int) r.readVarInt());
	}

	@Override
	public void writeTo(PacketBuffer r) {
		r.writeByte(6);
		r.writeVarInt(offset);
		r.writeVarBytes(data);
	}

	//
	// Overridden inherited methods.
	//

	@Override
	public String toString() {
		return ("CRYPTO: (Offset: " + offset + ", Length: " + data.length + ")");
	}
}
