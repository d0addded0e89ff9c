package CalroVia;

import java.security.SecureRandom;

/**
 * Random bytes for keys, IVs, nonces and salts.
 */
public class RandomBytes
{
  private static final SecureRandom random = new SecureRandom();

  /** Returns count bytes from a secure random source. */
  public static byte[] generate(int count)
  {
    byte[] bytes = new byte[count];
    random.nextBytes(bytes);
    return bytes;
  }
}
