package CalroVia;

import java.util.Arrays;

/**
 * A STREAM frame (types 0x08 to 0x0f): Stream ID, the Offset if the type has bit 0x04, the
 * Length if it has bit 0x02 (else the data runs to the end of the packet), then the data; bit
 * 0x01 marks the end of the stream (FIN).
 */
class StreamFrame extends TypedElement {
	public long streamId;

	public long offset;

	public byte[] data = Constants.EMPTY_BYTES;

	public StreamFrame() {
		type = 8;
	}

	/** A frame of the first length bytes of data; it is written with its Length, and its Offset when not 0. */
	public StreamFrame(long streamId, long offset, int length, byte[] data, boolean fin) {
		type = offset > 0 ? 14 : 10;
		this.streamId = streamId;
		this.offset = offset;
		this.data = length == data.length ? data : Arrays.copyOf(data, length);
		setFin(fin);
	}

	public boolean isFin() {
		return (type & 1) != 0;
	}

	public void setFin(boolean fin) {
		type = fin ? (type | 1) : (type & ~1);
	}

	public boolean hasOffset() {
		return (type & 4) != 0;
	}

	@Override
	public void readFrom(PacketBuffer r) {
		streamId = r.readVarLong();
		offset = hasOffset() ? r.readVarLong() : 0;
		data = r.readBytes((type & 2) != 0 ? r.readVarInt() : r.remaining());
	}

	@Override
	public void writeTo(PacketBuffer r) {
		r.writeByte(type);
		r.writeVarInt(streamId);
		if (hasOffset()) {
			r.writeVarInt(offset);
		}
		if ((type & 2) != 0) {
			r.writeVarBytes(data);
		} else {
			r.writeBytes(data);
		}
	}

	@Override
	public String toString() {
		return "STREAM: (Id: " + streamId + ", Offset: " + offset + ", Length: " + data.length + ", Fin: " + isFin() + ")";
	}
}
