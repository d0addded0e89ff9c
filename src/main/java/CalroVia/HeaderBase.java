package CalroVia;

/**
 * A QUIC packet header: its packet type and, once read or written, its length in bytes.
 */
abstract class HeaderBase
{
  protected int packetType;
  protected int length;

  public abstract void readFrom(PacketBuffer pb, ProtocolContext protocolContext);

  public abstract void writeTo(PacketBuffer pb, ProtocolContext protocolContext);
}
