package CalroVia;

/**
 * A cipher transform: the whole blocks of an input through update, the rest through doFinal.
 */
public interface Cipher
{
  /** True when the cipher authenticates what it processes. */
  boolean isAead();

  /** The key size, in bytes. */
  int getKeySize();

  /** The block size, in bytes. */
  int getBlockSize();

  /** Processes the whole blocks of the input into output; returns the number of bytes written. */
  int update(byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset) throws Exception;

  /** Processes the input to its end and returns the output. */
  byte[] doFinal(byte[] input, int inputOffset, int inputLength) throws Exception;
}
