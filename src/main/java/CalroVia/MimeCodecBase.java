package CalroVia;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The byte and charset helpers of MimeCodec. Text without a charset is ISO-8859-1: one byte a
 * character.
 */
class MimeCodecBase
{
  /** Where a header line may be folded: before a space, or before a tab. */
  static final byte[] EOL_BYTES = { ' ' };
  static final byte[] ALT_EOL_BYTES = { '\t' };
  /** The line break a fold puts in. */
  static final byte[] BREAK_BYTES = { '\r', '\n' };

  static byte[] toBytes(String text)
  {
    return ByteArrays.toBytes(text);
  }

  static String toText(byte[] bytes)
  {
    return new String(bytes, StandardCharsets.ISO_8859_1);
  }

  static byte[] encodeWith(String text, String charset) throws CoreException
  {
    return text.getBytes(charsetOf(charset));
  }

  static String decodeWith(byte[] bytes, String charset) throws CoreException
  {
    return new String(bytes, charsetOf(charset));
  }

  /** The text of len bytes from offset, in a charset. */
  static String decodeRangeWith(byte[] bytes, int len, int offset, String charset) throws CoreException
  {
    return new String(bytes, offset, len, charsetOf(charset));
  }

  static String decodeRange(byte[] bytes, int len, int offset)
  {
    return new String(bytes, offset, len, StandardCharsets.ISO_8859_1);
  }

  static String decodeDefault(byte[] bytes)
  {
    return toText(bytes);
  }

  static byte[] encodeDefault(String text)
  {
    return toBytes(text);
  }

  private static Charset charsetOf(String name) throws CoreException
  {
    try
    {
      return Charset.forName(name);
    }
    catch (IllegalArgumentException e)
    {
      throw new CoreException("Unknown character set: " + name);
    }
  }
}
