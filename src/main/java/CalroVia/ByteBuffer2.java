package CalroVia;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

/**
 * A growable byte buffer, also used as a text buffer: text goes in and out as ISO-8859-1, one
 * byte a character, so binary content read as text and set again stays the same.
 */
public class ByteBuffer2
{
  private byte[] data = new byte[16];
  private int count = 0;

  public int length()
  {
    return count;
  }

  public void clear()
  {
    count = 0;
  }

  /** A copy of the content. */
  public byte[] getBytes()
  {
    return Arrays.copyOf(data, count);
  }

  /** The content as text. */
  public String getValue()
  {
    return new String(data, 0, count, StandardCharsets.ISO_8859_1);
  }

  /** The content from an index to the end. */
  public byte[] bytesFrom(int index)
  {
    return slice(index, count);
  }

  public void setValue(byte[] bytes, int length)
  {
    clear();
    append(bytes, length);
  }

  public void setValue(String value)
  {
    clear();
    append(value);
  }

  /** The first length characters of a text. */
  public void setValue(String value, int length)
  {
    setValue(ByteArrays.toBytes(value), length);
  }

  /** The decimal text of a number. */
  public void setValue(long value)
  {
    setValue(Long.toString(value));
  }

  public void setAt(int index, byte value)
  {
    data[index] = value;
  }

  public byte byteAt(int index)
  {
    return data[index];
  }

  public void append(byte value)
  {
    ensure(1);
    data[count++] = value;
  }

  public void append(byte[] bytes)
  {
    append(bytes, bytes.length);
  }

  public void append(byte[] bytes, int length)
  {
    ensure(length);
    System.arraycopy(bytes, 0, data, count, length);
    count += length;
  }

  public void append(ByteBuffer2 other)
  {
    append(other.data, other.count);
  }

  /** A buffer of its own with this content. */
  public ByteBuffer2 copy()
  {
    ByteBuffer2 copy = new ByteBuffer2();
    copy.append(this);
    return copy;
  }

  public void append(String value)
  {
    append(ByteArrays.toBytes(value));
  }

  /** The decimal text of a number. */
  public void append(int value)
  {
    append(Integer.toString(value));
  }

  /** Drops the first n bytes. */
  public void removeFirst(int n)
  {
    keepRange(n, count - n);
  }

  /** Keeps the length bytes from an index, and drops the rest. */
  public void keepRange(int index, int length)
  {
    System.arraycopy(data, index, data, 0, length);
    count = length;
  }

  /** Whether the content is the first length bytes of an array. */
  public boolean equalsBytes(byte[] bytes, int length)
  {
    return count == length && Arrays.equals(data, 0, count, bytes, 0, length);
  }

  /** The index of the last byte of that character, or -1. */
  public int lastIndexOf(char value)
  {
    for (int i = count - 1; i >= 0; i--) {
      if (data[i] == (byte) value) {
        return i;
      }
    }
    return -1;
  }

  public boolean startsWith(String value)
  {
    return getValue().startsWith(value);
  }

  public boolean endsWith(String value)
  {
    return getValue().endsWith(value);
  }

  /** The bytes from start to end (exclusive). */
  public byte[] slice(int start, int end)
  {
    return Arrays.copyOfRange(data, start, end);
  }

  /** The index of the first occurrence of the bytes at or after an index, or -1. */
  public int indexOf(byte[] bytes, int from)
  {
    for (int i = Math.max(from, 0); i + bytes.length <= count; i++) {
      if (Arrays.equals(data, i, i + bytes.length, bytes, 0, bytes.length)) {
        return i;
      }
    }
    return -1;
  }

  /** The index of the last occurrence of the bytes, or -1. */
  public int lastIndexOf(byte[] bytes)
  {
    for (int i = count - bytes.length; i >= 0; i--) {
      if (Arrays.equals(data, i, i + bytes.length, bytes, 0, bytes.length)) {
        return i;
      }
    }
    return -1;
  }

  /** Replaces Base64 text with the bytes it encodes. */
  public void decode()
  {
    byte[] bytes = Base64.getMimeDecoder().decode(getBytes());
    setValue(bytes, bytes.length);
  }

  private void ensure(int more)
  {
    if (count + more > data.length) {
      data = Arrays.copyOf(data, Math.max(data.length * 2, count + more));
    }
  }
}
