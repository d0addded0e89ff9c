package CalroVia;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The record cipher of a TLS cipher suite, on javax.crypto: AES-GCM (the AEAD suites,
 * which take a nonce, associated data and a tag) or AES-CBC without padding.
 */
class AeadCipher
{
  private final int keyLength;
  private final boolean aead;
  private byte[] key;
  private byte[] iv;
  private byte[] aad;
  private byte[] tag;

  private AeadCipher(int keyLength, boolean aead)
  {
    this.keyLength = keyLength;
    this.aead = aead;
  }

  /** The cipher of a suite id: 4865 AES128-GCM, 4866 AES256-GCM, 47 AES128-CBC, 53 AES256-CBC. */
  static AeadCipher forSuite(int suite) throws CryptoException
  {
    switch (suite) {
      case 4865: return new AeadCipher(16, true);
      case 4866: return new AeadCipher(32, true);
      case 47: return new AeadCipher(16, false);
      case 53: return new AeadCipher(32, false);
    }
    throw new CryptoException("Unsupported cipher suite: " + suite);
  }

  /** The key length, in bytes. */
  int getKeyLength() { return keyLength; }

  /** The IV (or nonce) length, in bytes. */
  int getIvLength() { return aead ? 12 : 16; }

  /** The tag length, in bytes (0 without AEAD). */
  int getTagLength() { return aead ? 16 : 0; }

  /** The block size, in bits. */
  int getBlockSize() { return 128; }

  boolean isAead() { return aead; }

  /** Sets the key and the IV (null until a record gives one). */
  void init(byte[] key, byte[] iv) throws CryptoException
  {
    if (key == null || key.length != keyLength) {
      throw new CryptoException("Invalid key length.");
    }
    this.key = key;
    this.iv = iv;
  }

  /** Sets the nonce, the associated data and, to decrypt, the expected tag. */
  void initAead(byte[] nonce, byte[] aad, byte[] tag)
  {
    this.iv = nonce;
    this.aad = aad;
    this.tag = tag;
  }

  /** Encrypts the data; with AEAD the tag follows the cipher text. */
  byte[] encrypt(byte[] data) throws CryptoException
  {
    return run(javax.crypto.Cipher.ENCRYPT_MODE, data);
  }

  /** Decrypts the data; with AEAD it checks the tag given to initAead. */
  byte[] decrypt(byte[] data) throws CryptoException
  {
    if (aead) {
      data = Arrays.copyOf(data, data.length + tag.length);
      System.arraycopy(tag, 0, data, data.length - tag.length, tag.length);
    }
    return run(javax.crypto.Cipher.DECRYPT_MODE, data);
  }

  private byte[] run(int direction, byte[] data) throws CryptoException
  {
    try {
      javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(aead ? "AES/GCM/NoPadding" : "AES/CBC/NoPadding");
      SecretKeySpec spec = new SecretKeySpec(key, "AES");
      if (aead) {
        cipher.init(direction, spec, new GCMParameterSpec(8 * getTagLength(), iv));
        if (aad != null) {
          cipher.updateAAD(aad);
        }
      }
      else {
        cipher.init(direction, spec, new IvParameterSpec(iv));
      }
      return cipher.doFinal(data);
    }
    catch (GeneralSecurityException e) {
      throw new CryptoException(e.getMessage());
    }
  }
}
