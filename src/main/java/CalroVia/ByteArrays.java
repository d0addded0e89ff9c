package CalroVia;

import java.nio.charset.StandardCharsets;

/**
 * Byte and byte-string helpers.
 */
public class ByteArrays
{
  public static boolean isNullOrEmpty(String value)
  {
    return value == null || value.isEmpty();
  }

  /** The ISO-8859-1 bytes of a protocol text (headers and the like). */
  public static byte[] toBytes(String value)
  {
    return value.getBytes(StandardCharsets.ISO_8859_1);
  }
}
