package CalroVia;

import java.nio.charset.Charset;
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

  /** Whether an encoding name means Unicode text in UTF-8. */
  public static boolean isUnicode(String encoding)
  {
    return "UTF-8".equalsIgnoreCase(encoding) || "UTF8".equalsIgnoreCase(encoding);
  }

  public static String decodeUnicode(byte[] bytes)
  {
    return new String(bytes, StandardCharsets.UTF_8);
  }

  /** The text of bytes in an encoding; ISO-8859-1 when none is named. */
  public static String decode(byte[] bytes, String encoding)
  {
    return new String(bytes, isNullOrEmpty(encoding) ? StandardCharsets.ISO_8859_1 : Charset.forName(encoding));
  }
}
