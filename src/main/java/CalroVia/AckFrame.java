package CalroVia;

/**
 * An ACK frame (type 0x02, or 0x03 with ECN counts): Largest Acknowledged, ACK Delay, ACK Range
 * Count, First ACK Range, then a Gap and an ACK Range Length per further range.
 */
class AckFrame extends TypedElement {
	public long largestAcknowledged;

	public long ackDelay;

	public long firstRange;

	/** Gap, ACK Range Length, Gap, ... */
	public long[] ranges = new long[0];

	/** ECT0, ECT1 and ECN-CE counts (type 0x03 only). */
	public long[] ecnCounts = new long[3];

	public AckFrame() {
		type = 2;
	}

	@Override
	public void readFrom(PacketBuffer r) {
		largestAcknowledged = r.readVarLong();
		ackDelay = r.readVarLong();
		ranges = new long[2 * r.readVarInt()];
		firstRange = r.readVarLong();
		for (int i = 0; i < ranges.length; i++) {
			ranges[i] = r.readVarLong();
		}
		if (type == 3) {
			for (int i = 0; i < ecnCounts.length; i++) {
				ecnCounts[i] = r.readVarLong();
			}
		}
	}

	@Override
	public void writeTo(PacketBuffer r) {
		r.writeByte(type);
		r.writeVarInt(largestAcknowledged);
		r.writeVarInt(ackDelay);
		r.writeVarInt(ranges.length / 2);
		r.writeVarInt(firstRange);
		for (long value : ranges) {
			r.writeVarInt(value);
		}
		if (type == 3) {
			for (long value : ecnCounts) {
				r.writeVarInt(value);
			}
		}
	}
}
