/*
 * Reads and writes the shared start of a routing packet header: a packet type byte, a 4-byte
 * version, then the destination and the source, each as a one-byte length followed by that many
 * bytes.
 */
package CalroVia;

abstract class RoutingHeader extends HeaderBase {
	protected long version;
	protected byte[] destination;
	protected byte[] source;

	public RoutingHeader() {
		version = 0;
		destination = Constants.EMPTY_BYTES;
		source = Constants.EMPTY_BYTES;
	}

	public byte[] getSource() {
		return source;
	}

	public byte[] getDestination() {
		return destination;
	}

	public void setVersion(long r) {
		version = r;
	}

	public void setSource(byte[] r) {
		source = r;
	}

	public void setDestination(byte[] r) {
		destination = r;
	}

	/**
	 * The version is masked so it reads as unsigned, so the bytes FF FF FF FF give 4294967295
	 * rather than -1. Each length runs from 0 to 255, and a zero length yields the shared empty
	 * array.
	 */
	protected void readHeader(PacketBuffer r) {
		int len;

		// Packet type.
		packetType = (int) (r.readByte() & 0xFF);

		// Header version.
		version = r.readInt() & 0xffffffffL;

		// Destination.
		len = (int) (r.readByte() & 0xFF);
		if (len == 0) {
			destination = Constants.EMPTY_BYTES;
		} else {
			destination = r.readBytes(len);
		}

		// Source.
		len = (int) (r.readByte() & 0xFF);
		if (len == 0) {
			source = Constants.EMPTY_BYTES;
		} else {
			source = r.readBytes(len);
		}
	}

	protected void writeHeader(PacketBuffer r) {
		r.writeByte(packetType);
		r.writeInt(version);
		r.writeByte(destination.length);
		r.writeBytes(destination);
		r.writeByte(source.length);
		r.writeBytes(source);
	}

	protected void appendDetails(StringBuilder r) {
		r.append("Ver(0x" + ByteArrays.toHexString(version, 4) + "), Src(" + ByteArrays.toHexString(source) + "), Dest("
				+ ByteArrays.toHexString(destination) + ")");
	}
}
