package CalroVia;

import java.nio.charset.StandardCharsets;

/**
 * A CONNECTION_CLOSE frame: type 0x1c (a QUIC error) has Error Code, Frame Type and Reason
 * Phrase; type 0x1d (an application error) has no Frame Type. The reason is UTF-8 text.
 */
class ConnectionCloseFrame extends TypedElement {
	public long errorCode;

	public long frameType;

	public String reason = "";

	public ConnectionCloseFrame(int type) {
		this.type = type;
	}

	@Override
	public void readFrom(PacketBuffer r) {
		errorCode = r.readVarLong();
		if (type == 28) {
			frameType = r.readVarLong();
		}
		reason = new String(r.readBytes(r.readVarInt()), StandardCharsets.UTF_8);
	}

	@Override
	public void writeTo(PacketBuffer r) {
		r.writeByte(type);
		r.writeVarInt(errorCode);
		if (type == 28) {
			r.writeVarInt(frameType);
		}
		r.writeVarBytes(reason.getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public String toString() {
		return "CONNECTION_CLOSE: (Error: " + errorCode + ", Reason: " + reason + ")";
	}
}
