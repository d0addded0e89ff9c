package CalroVia;

import java.util.Arrays;

/**
 * The mode and padding around a block cipher core: a subclass keys the core and
 * implements process(), which transforms {@link #block} in place.
 * <p>
 * The mode carries the direction: 3 and 4 run the core forward (encrypt), the other
 * values backward (decrypt). The odd modes (1 and 3, CBC as in .NET's numbers) chain
 * the blocks from the IV; the even ones (2 and 4) take each block alone (ECB).
 * Padding 1 is none (the input must be whole blocks), 2 is PKCS#7.
 */
abstract class BlockCipherEngine
{
  /** The block that process() transforms. */
  protected byte[] block;
  protected int mode;
  protected boolean hasKey;
  protected boolean hasIv;

  private final byte[] iv;
  private final int padding;

  /**
   * @param iv the initial chaining block (CBC); null for zeros
   * @param inBlock the block size of the input, in bytes
   * @param outBlock the block size of the output, in bytes (the same for these ciphers)
   * @param mode the mode and direction (see above)
   * @param padding 1 none, 2 PKCS#7
   * @param flags the engine's options; none is defined yet
   */
  protected BlockCipherEngine(byte[] iv, int inBlock, int outBlock, int mode, int padding, int flags)
  {
    this.block = new byte[inBlock];
    this.iv = iv == null ? new byte[inBlock] : Arrays.copyOf(iv, inBlock);
    this.mode = mode;
    this.padding = padding;
  }

  /** Transforms {@link #block} in place with the keyed core. */
  protected abstract void process() throws Exception;

  /** The block size, in bytes. */
  public int getBlockSize()
  {
    return block.length;
  }

  /**
   * Encrypts or decrypts the input to its end, padding it (or removing the padding).
   */
  public byte[] doFinal(byte[] input, int inputOffset, int inputLength) throws Exception
  {
    if (!hasKey || !hasIv) {
      throw new CryptoException("The cipher has no key or IV.");
    }
    boolean forward = mode == 3 || mode == 4;
    boolean chain = mode % 2 == 1;
    int size = block.length;
    byte[] data = Arrays.copyOfRange(input, inputOffset, inputOffset + inputLength);
    if (forward && padding == 2) {
      int pad = size - inputLength % size;
      data = Arrays.copyOf(data, inputLength + pad);
      Arrays.fill(data, inputLength, data.length, (byte) pad);
    }
    if (data.length % size != 0) {
      throw new CryptoException("Invalid Input.");
    }
    byte[] previous = iv.clone();
    byte[] output = new byte[data.length];
    for (int i = 0; i < data.length; i += size) {
      System.arraycopy(data, i, block, 0, size);
      if (chain && forward) {
        xor(block, previous);
      }
      process();
      if (chain && !forward) {
        xor(block, previous);
        System.arraycopy(data, i, previous, 0, size);
      }
      else if (chain) {
        System.arraycopy(block, 0, previous, 0, size);
      }
      System.arraycopy(block, 0, output, i, size);
    }
    if (!forward && padding == 2) {
      int pad = output.length == 0 ? 0 : output[output.length - 1] & 0xFF;
      if (pad < 1 || pad > size) {
        throw new CryptoException("Invalid padding.");
      }
      output = Arrays.copyOf(output, output.length - pad);
    }
    return output;
  }

  private static void xor(byte[] target, byte[] other)
  {
    for (int i = 0; i < target.length; ++i) {
      target[i] ^= other[i];
    }
  }
}
