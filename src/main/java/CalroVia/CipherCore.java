package CalroVia;

import java.security.GeneralSecurityException;
import javax.crypto.spec.SecretKeySpec;

/**
 * The AES block core that OcbCipher runs: the key's words are kept in the key arrays,
 * and each block goes through the JDK's AES in ECB mode.
 */
class CipherCore
{
  /**
   * Keeps the len key bytes at off (16, 24 or 32) as big-endian words in both arrays and
   * returns the number of AES rounds (10, 12 or 14).
   */
  static int expandKeys(byte[] key, int off, int len, int[] encryptKeys, int[] decryptKeys)
  {
    for (int i = 0; i < len / 4; ++i) {
      int word = (key[off + 4 * i] & 0xFF) << 24 | (key[off + 4 * i + 1] & 0xFF) << 16
          | (key[off + 4 * i + 2] & 0xFF) << 8 | (key[off + 4 * i + 3] & 0xFF);
      encryptKeys[i] = word;
      decryptKeys[i] = word;
    }
    return len / 4 + 6;
  }

  static void encryptBlock(byte[] block, int[] keys, int rounds)
  {
    run(javax.crypto.Cipher.ENCRYPT_MODE, block, keys, rounds);
  }

  static void decryptBlock(byte[] block, int[] keys, int rounds)
  {
    run(javax.crypto.Cipher.DECRYPT_MODE, block, keys, rounds);
  }

  private static void run(int direction, byte[] block, int[] keys, int rounds)
  {
    byte[] key = new byte[4 * (rounds - 6)];
    for (int i = 0; i < key.length; ++i) {
      key[i] = (byte) (keys[i / 4] >>> (24 - 8 * (i % 4)));
    }
    try {
      javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/ECB/NoPadding");
      cipher.init(direction, new SecretKeySpec(key, "AES"));
      cipher.doFinal(block, 0, 16, block, 0);
    }
    catch (GeneralSecurityException e) {
      throw new CodecException(e);
    }
  }
}
