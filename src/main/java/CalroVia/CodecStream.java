package CalroVia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Base64;

/**
 * Encodes bytes to Base64 (coding 1) or quoted-printable (coding 2), and decodes them. In
 * charset mode 1 the text is an RFC 2047 encoded word: the Q encoding, where '_' is a space.
 */
class CodecStream
{
  private static final char[] HEX = "0123456789ABCDEF".toCharArray();

  private final OutputStream output;
  private final Object lock;
  private int coding = 1;
  private boolean wrap = true;
  private int charsetMode = 0;
  private byte[] input = Constants.EMPTY_BYTES;
  private byte[] encoded = Constants.EMPTY_BYTES;
  private byte[] source = Constants.EMPTY_BYTES;

  /**
   * @param output where run() also writes the encoded bytes (null: nowhere)
   * @param lock   what run() holds while it encodes
   */
  CodecStream(OutputStream output, Object lock)
  {
    this.output = output;
    this.lock = lock;
  }

  void setCoding(int coding)
  {
    this.coding = coding;
  }

  /** Whether encoded lines are broken at 76 characters. */
  void setWrap(boolean wrap)
  {
    this.wrap = wrap;
  }

  void setCharsetMode(int mode)
  {
    this.charsetMode = mode;
  }

  /** The bytes run() encodes. */
  void setInput(byte[] bytes)
  {
    this.input = bytes;
  }

  /** The encoded bytes getDecoded() decodes. */
  void setSource(byte[] bytes)
  {
    this.source = bytes;
  }

  void run() throws IOException
  {
    synchronized (lock)
    {
      if (coding == 1)
      {
        encoded = wrap ? Base64.getMimeEncoder().encode(input) : Base64.getEncoder().encode(input);
      }
      else
      {
        encoded = encodeQuoted(input);
      }
      if (output != null)
      {
        output.write(encoded);
      }
    }
  }

  byte[] getEncoded()
  {
    return encoded;
  }

  byte[] getDecoded()
  {
    return coding == 1 ? Base64.getMimeDecoder().decode(source) : decodeQuoted(source);
  }

  private byte[] encodeQuoted(byte[] bytes)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    int lineLength = 0;
    for (byte b : bytes)
    {
      int c = b & 0xff;
      boolean plain = c > 32 && c < 127 && c != '=' && !(charsetMode == 1 && (c == '?' || c == '_'));
      int size = plain || (c == ' ' && charsetMode == 1) ? 1 : 3;
      if (wrap && lineLength + size > 75)
      {
        out.write('=');
        out.write('\r');
        out.write('\n');
        lineLength = 0;
      }
      if (plain)
      {
        out.write(c);
      }
      else if (c == ' ' && charsetMode == 1)
      {
        out.write('_');
      }
      else
      {
        out.write('=');
        out.write(HEX[c >> 4]);
        out.write(HEX[c & 15]);
      }
      lineLength += size;
    }
    return out.toByteArray();
  }

  private byte[] decodeQuoted(byte[] bytes)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int i = 0; i < bytes.length; i++)
    {
      int c = bytes[i] & 0xff;
      if (c == '=' && i + 1 < bytes.length && (bytes[i + 1] == '\r' || bytes[i + 1] == '\n'))
      {
        // a soft line break
        i += (bytes[i + 1] == '\r' && i + 2 < bytes.length && bytes[i + 2] == '\n') ? 2 : 1;
      }
      else if (c == '=' && i + 2 < bytes.length && Character.digit(bytes[i + 1], 16) >= 0 && Character.digit(bytes[i + 2], 16) >= 0)
      {
        out.write(Character.digit(bytes[i + 1], 16) * 16 + Character.digit(bytes[i + 2], 16));
        i += 2;
      }
      else
      {
        out.write(c == '_' && charsetMode == 1 ? ' ' : c);
      }
    }
    return out.toByteArray();
  }
}
