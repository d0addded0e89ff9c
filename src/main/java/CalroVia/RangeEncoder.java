package CalroVia;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The internal class for doing range encoding.
 *
 */
public final class RangeEncoder extends RangeCoderBase
{
  private static final int[] probPrices = new int[128];

  private long low;
  private int range;
  private int cacheSize;
  private byte cache;
  private final byte[] buffer;
  private int pos;

  static {
    for (int i = 8; i < 2048; i += 16) {
      int w = i;
      int bitCount = 0;
      for (int j = 0; j < 4; j++) {
        w *= w;
        bitCount <<= 1;
        while ((w & 0xffff0000) != 0) {
          w >>>= 1;
          bitCount += 1;
        }
      }
      probPrices[i >> 4] = 161 - bitCount;
    }
  }

  // ////////////////////////////////////////////////////////////////////////
  //
  // Constructors
  //
  // ////////////////////////////////////////////////////////////////////////

  /**
   * Constructor.
   *
   * @param bufferSize
   *          Size of internal buffer that is used for encoding.
   */
  public RangeEncoder( final int bufferSize )
  {
    super();
    buffer = new byte[bufferSize];
    reset();
  }


  // //////////////////////////////////////////////////////////////////////////
  //
  // Public methods.
  //
  // //////////////////////////////////////////////////////////////////////////

  /**
   * Prepares the encoder for encoding a new set of data. Buffer and all the
   * internal variables are reset.
   */
  public void reset()
  {
    low = 0;
    // -1 is 0xFFFFFFFF as unsigned, so the interval starts full.
    range = -1;
    cache = 0;
    // Together with cache 0, this makes the first shiftLow emit a leading zero byte.
    cacheSize = 1;
    pos = 0;
  }

  /**
   * Returns the size that the buffer would use, if
   * {@link #flush()} was called now. 
   */
  public int getSize() 
  {
    // flush shifts five times, so the held cache run plus four more bytes reach the buffer.
    return pos + cacheSize + 5 - 1;
  }

  /**
   * Writes the pending bytes into the buffer and returns the number of
   * bytes encoded.
   */
  public int flush()
  {
    // Five shifts push all of low, including a possible carry, into the buffer.
    for (int i = 0; i < 5; ++i)
      shiftLow();
    return pos;
  }

  /**
   * Writes rest of buffer to stream.
   */
  public void writeTo(OutputStream stream) throws IOException
  {
    stream.write(buffer, 0, pos);
  }


  /**
   * Moves the top byte of low into the buffer, propagating any carry.
   */
  private void shiftLow()
  {
    // Bit 32 of low is a carry that belongs to the bytes still held back.
    final int carry = (int) (low >>> 32);

    // Bytes are held back while the top byte is 0xFF, since a later carry could change them. For
    // example, cache 0x12 followed by two held 0xFF bytes, then carry 1, writes 0x13, 0x00, 0x00.
    if (carry != 0 || low < 0xff000000L)
    {
      int temp = cache;
      do {

        buffer[pos++] = (byte) (temp + carry);
        temp = 0xff;
      } while (--cacheSize != 0);
      cache = (byte) (low >>> 24);
    }
    ++cacheSize;
    low = (low & 0x00ffffff) << 8;
  }

  /**
   * Encodes next bit using the given structure.
   *
   * @param probs
   *          The probability array.
   * @param index
   *          Index in probability array that reflects current bit.
   * @param bit
   *          The current bit.
   */
  public void encodeBit(final short[] probs,
                        final int index,
                        final int bit)
  {
    final int prageProb = probs[index];
    // Probabilities are on an 11-bit scale (2048 means certain), and the range is split in that
    // proportion.
    final int nextProb = (range >>> 11) * prageProb;
    if (bit == 0)
    {
      range = nextProb;
      // Each update moves the probability 1/32 of the way towards the observed bit.
      probs[index] = (short) (prageProb + ((2048 - prageProb) >>> 5));
    } else
    {
      low += nextProb & 0xffffffffL;
      range -= nextProb;
      probs[index] = (short) (prageProb - (prageProb >>> 5));
    }

    // When the top byte of range empties, range is renormalised to keep precision.
    if ((range & 0xff000000) == 0) {
      range <<= 8;
      shiftLow();
    }
  }

  public static int getPrice(final int prob, final int bit) {
    assert (bit == 0 || bit == 1);

    // For bit 1, XOR with 2047 turns the stored probability into the probability of a one. The
    // result indexes one of 128 buckets.
    final int index = (prob ^ ((-bit) & (2048 - 1))) >>> 4;
    return probPrices[index];
  }

  /**
   * Encodes a symbol through a bit tree, most significant bit first.
   *
   * @param probs
   *          The probability array.
   * @param numBits
   *          The symbol to encode.
   */
  public void bitTreeEncode(final short[] probs,
                            final int numBits)
  {
    int index = 1;
    // probs.length must be a power of two, and it sets the symbol width. For example, length 8
    // encodes 3 bits with nodes 1 to 7.
    int no = probs.length;

    do {
      no >>>= 1;
      final int val = numBits & no;
      encodeBit(probs, index, val);

      index <<= 1;
      if (val != 0) {
        index |= 1;
      }
    } while (no != 1);
  }

  public static int bitTreeGetPrice(final short[] probs,
                                    final int bit)
  {

    int sufix = 0;
    // OR with the power-of-two length adds a sentinel bit above the symbol, and the walk goes from
    // leaf to root until only the sentinel is left.
    int m = bit | probs.length;

    do {
      final int _b = (m & 1);
      m >>>= 1;
      sufix += getPrice(probs[m], _b);
    } while (m != 1);

    return sufix;
  }

  /**
   * Encodes a symbol through a bit tree, least significant bit first.
   *
   * @param probs
   *          The probability array.
   * @param numBits
   *          The symbol to encode.
   */
  public void bitTreeReverseEncode(final short[] probs,
                                   final int numBits)
  {
    int idx = 1;
    // The sentinel bit stops the loop after the symbol's bits are sent least significant first.
    int no = numBits | probs.length;

    do {
      final int val = no & 1;
      no >>>= 1;
      encodeBit(probs, idx, val);

      idx = (idx << 1) | val;
    } while (no != 1);
  }

  public static int bitTreeReverseGetPrice(final short[] probs,
                                           final int num)
  {

    int price = 0;
    int idx = 1;
    int no = num | probs.length;

    do {
      final int val = no & 1;
      no >>>= 1;
      price += getPrice(probs[idx], val);
      idx = (idx << 1) | val;
    } while (no != 1);

    return price;
  }


  public void encodeDirectBits(final int val,
                               int bitNums)
  {
    do {
      range >>>= 1;
      // Each bit is sent with a fixed even split, adding half of range when the bit is 1.
      low += range & (0 - ((val >>> --bitNums) & 1));

      if ((range & 0xff000000) == 0) {
        range <<= 8;
        shiftLow();
      }
    } while (bitNums != 0);
  }

  public static int scaleProbIndex(final int index)
  {
    return index << 4;
  }
}
