package CalroVia;

import java.util.Arrays;

/**
 * The JDK's inflater, which also gives back the input bytes it did not use (those after the
 * end of the compressed data).
 */
class Inflater extends java.util.zip.Inflater {
  private byte[] input = Constants.EMPTY_BYTES;
  private int end = 0;

  Inflater() {
  }

  Inflater(boolean noWrap) {
    super(noWrap);
  }

  @Override
  public void setInput(byte[] bytes, int offset, int length) {
    super.setInput(bytes, offset, length);
    this.input = bytes;
    this.end = offset + length;
  }

  /** The input bytes the inflater has not used yet. */
  byte[] getRemainingBytes() {
    return Arrays.copyOfRange(input, end - getRemaining(), end);
  }
}
