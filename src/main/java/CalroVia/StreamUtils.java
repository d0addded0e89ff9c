package CalroVia;

import java.io.IOException;
import java.io.InputStream;

/**
 * A set of internal utility methods.
 *
 */
class StreamUtils {
  /**
   * Splits a string on dots and executes a chunk of code on each segment.
   *
   * @param params The dotted string.
   * @param task The chunk of code to be executed.
   */

  public static void forEachSegment(String params, IntegerList task) {
    // Initialize.

    Tokenizer2 t = new Tokenizer2();
    t.setInput(params, ".");
    t.setReturnDelimiters(false);

    // Loop over segments.

    while (t.hasMoreTokens()) {
      task.add(t.nextToken());
    }
  }

  /**
   * Reads an InputStream and adds the data to a ByteBuffer2.
   *
   * @param inputStream The input stream.
   * @param target The ByteBuffer2 object.
   * @exception CalroVia.CodecException Codec exception.
   */

  public static void drainStream(InputStream inputStream, ByteBuffer2 target) throws CodecException {
    // Reads in 128 KiB chunks.
    byte[] buffer = new byte[131072];

    // Drain the input stream.

    int read;

    try {
      // The loop stops on end of stream and also on a read that returns 0.
      while ((read = inputStream.read(buffer)) > 0) {
        target.append(buffer, read);
      }
    } catch (IOException ioe) {
      // I/O failures are reported as CodecException code 113. Bytes already appended stay in the
      // target.
      throw new CodecException(
        113,
        "An I/O exception has occurred: " + CodecException.describe(ioe)
      );
    }
  }

  /**
   * Converts a Packet object to a PacketWriter.
   *
   * @param packet The Packet object.
   * @return The PacketWriter object.
   */

  public static PacketWriter toPacket(Packet packet) {
    // Initialize.

    PacketWriter pw = new PacketWriter();

    // Copy the serialized packet as is.

    pw.write(PacketUtils.serialize(packet), true);

    // The packet is serialized once and written as is.
    return pw;
  }
}
