package CalroVia;

/**
 * Encapsulates the operation mode flags.
 *
 */
public class ModeFlags extends FlagsBase {
  public static int LIMIT = 0xFE;

  //
  // Private properties.
  //

  private short mode;
  private short flags;

  //
  // Public setters / getters.
  //

  /**
   * Sets the mode and flags.
   *
   * @param mode The mode.
   * @param flags The flags.
   * @return Always 0.
   */

  public int setModeAndFlags(short mode, short flags) {
    this.mode = mode;
    this.flags = flags;

    // The return value carries no information.
    return 0;
  }

  public short getMode() {
    return mode;
  }

  public short getFlags() {
    return flags;
  }

  //
  // Public methods.
  //

  /**
   * Checks whether a flag is set.
   *
   * @param flag The flag.
   * @return true if the flag is set, false otherwise.
   */

  public boolean hasFlag(short flag) {
    // True if any bit of flag is set. For example, flags 0x05 with flag 0x06 gives true.
    return (flags & flag) != 0;
  }
}
