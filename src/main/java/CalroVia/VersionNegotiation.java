/*
 * Routing header that carries a list of 32-bit version numbers after its common header. readFrom
 * fills the list, writeTo writes it back, and toString shows each entry as hex.
 */
package CalroVia;

class VersionNegotiation extends RoutingHeader {

  private long[] supportedVersions = null;

  public VersionNegotiation() {
    super();
  }

  /**
   * @return the supportedVersions
   */
  public long[] getSupportedVersions() {
    return supportedVersions;
  }

  @Override
  public void writeTo(PacketBuffer pb, ProtocolContext protocolContext) {
    writeHeader(pb);
    for (int i = 0; i < supportedVersions.length; i++) {
      pb.writeInt(supportedVersions[i]);
    }
    // Both directions store in length the buffer position reached after the body.
    length = pb.position();
  }

  @Override
  public void readFrom(PacketBuffer pb, ProtocolContext protocolContext) {

    readHeader(pb);
    // Each version takes four payload bytes, so a 10-byte payload yields two entries.
    supportedVersions = new long[pb.getPayloadLength() / 4];
    for (int i = 0; i < supportedVersions.length; i++) {
      // The mask keeps the value unsigned, so a stored -1 reads as 4294967295.
      supportedVersions[i] = (pb.readInt() & 0xFFFFFFFFl);
    }
    length = pb.position();
  }

  @Override
  public String toString() {
    StringBuilder ret = new StringBuilder();
    ret.append("[VERSION_NEG] ");
    appendDetails(ret);
    ret.append(", SupportedVers(");
    for (int i = 0; i < supportedVersions.length; i++) {
      ret.append(i > 0 ? ", " : "");
      ret.append(ByteArrays.toHexString(supportedVersions[i], 4));
    }
    ret.append(")");
    return ret.toString();
  }
}
