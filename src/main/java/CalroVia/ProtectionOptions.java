package CalroVia;

/**
 * How files are protected (FileProtection): whether protection is on, and the AES keys of
 * protection level 1 (primary) and level 2 (secondary).
 */
public class ProtectionOptions {

  public final boolean enabled;
  public final byte[] primaryKey;
  public final byte[] secondaryKey;

  public ProtectionOptions(boolean enabled, byte[] primaryKey, byte[] secondaryKey) {
    this.enabled = enabled;
    this.primaryKey = primaryKey;
    this.secondaryKey = secondaryKey;
  }
}
