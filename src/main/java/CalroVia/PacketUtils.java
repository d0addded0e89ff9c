package CalroVia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Packet helpers.
 */
class PacketUtils
{
  /** The Java serialization of a packet. */
  static byte[] serialize(Packet packet)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (ObjectOutputStream objects = new ObjectOutputStream(out)) {
      objects.writeObject(packet);
    } catch (IOException e) {
      throw new CodecException(e);
    }
    return out.toByteArray();
  }
}
