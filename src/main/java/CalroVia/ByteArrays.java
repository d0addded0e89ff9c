package CalroVia;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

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

  /** The length bytes of value from offset, as a new array. */
  public static byte[] slice(byte[] value, int offset, int length)
  {
    return java.util.Arrays.copyOfRange(value, offset, offset + length);
  }

  /** Writes value big-endian into length bytes of dest at offset (the high bytes past 8 are zero). */
  public static void putLong(long value, byte[] dest, int offset, int length)
  {
    for (int i = 0; i < length; ++i) {
      int shift = 8 * (length - 1 - i);
      dest[offset + i] = shift < 64 ? (byte) (value >>> shift) : 0;
    }
  }

  /** Two lower-case hex digits a byte. */
  public static String toHexString(byte[] bytes)
  {
    return HexFormat.of().formatHex(bytes);
  }

  /** The low count bytes of a value, big-endian, in hex. */
  public static String toHexString(long value, int count)
  {
    return HexFormat.of().toHexDigits(value).substring(16 - 2 * count);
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
