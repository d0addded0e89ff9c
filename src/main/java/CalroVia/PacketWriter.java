package CalroVia;

/**
 * The bytes of a packet, written as they are given.
 */
class PacketWriter extends ByteWriter
{
  /** Writes the bytes; asIs says they are already in the packet's form. */
  public void write(byte[] data, boolean asIs)
  {
    writeBytes(data);
  }
}
