package CalroVia;

import java.util.Arrays;

/**
 * A QUIC frame whose fields are all varints (RFC 9000 section 19), in the order of the
 * frame's layout; a frame with no fields is its type alone.
 */
class VarIntFrame extends TypedElement {
	public long[] values;

	public VarIntFrame(int type, long... values) {
		this.type = type;
		this.values = values;
	}

	@Override
	public void readFrom(PacketBuffer r) {
		for (int i = 0; i < values.length; i++) {
			values[i] = r.readVarLong();
		}
	}

	@Override
	public void writeTo(PacketBuffer r) {
		r.writeVarInt(type);
		for (long value : values) {
			r.writeVarInt(value);
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + ": " + Arrays.toString(values);
	}
}
