package CalroVia;

import java.security.GeneralSecurityException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * PBKDF2 (RFC 8018) key derivation with an HMAC of the named hash, on the JDK.
 */
class Pbkdf2
{
  /** Derives length bytes from the secret and salt with iterations rounds of HMAC-hash ("sha256", ...). */
  static byte[] deriveKey(int iterations, String hash, String secret, byte[] salt, int length) throws CryptoException
  {
    try {
      SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmac" + hash.toUpperCase(java.util.Locale.ROOT));
      return factory.generateSecret(new PBEKeySpec(secret.toCharArray(), salt, iterations, 8 * length)).getEncoded();
    }
    catch (GeneralSecurityException e) {
      throw new CryptoException(e.getMessage());
    }
  }
}
