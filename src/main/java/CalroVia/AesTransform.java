package CalroVia;

import java.security.GeneralSecurityException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * An AES encryptor or decryptor on javax.crypto, made by AesCipherSpec: mode 1 CBC,
 * 2 ECB, 3 OFB, 4 CFB; padding 1 none, 2 PKCS#7 (.NET's numbers).
 */
class AesTransform implements Cipher
{
  private static final String[] MODES = { null, "CBC", "ECB", "OFB", "CFB" };
  private static final String[] PADDINGS = { null, "NoPadding", "PKCS5Padding" };

  private final javax.crypto.Cipher cipher;
  private final int keySize;
  private final int blockSize;

  /**
   * @param encrypt true for an encryptor, false for a decryptor
   * @param blockSize the block size in bytes
   * @param feedbackSize the feedback size in bits of CFB and OFB
   */
  AesTransform(boolean encrypt, byte[] key, byte[] iv, int mode, int padding, int blockSize, int feedbackSize) throws CryptoException
  {
    if (mode < 1 || mode >= MODES.length || padding < 1 || padding >= PADDINGS.length) {
      throw new CryptoException("Unsupported cipher mode or padding.");
    }
    try {
      String feedback = mode >= 3 && feedbackSize != 8 * blockSize ? String.valueOf(feedbackSize) : "";
      cipher = javax.crypto.Cipher.getInstance("AES/" + MODES[mode] + feedback + "/" + PADDINGS[padding]);
      int direction = encrypt ? javax.crypto.Cipher.ENCRYPT_MODE : javax.crypto.Cipher.DECRYPT_MODE;
      if (mode == 2) {
        cipher.init(direction, new SecretKeySpec(key, "AES"));
      }
      else {
        cipher.init(direction, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
      }
    }
    catch (GeneralSecurityException e) {
      throw new CryptoException(e.getMessage());
    }
    this.keySize = key.length;
    this.blockSize = blockSize;
  }

  @Override
  public boolean isAead() { return false; }

  @Override
  public int getKeySize() { return keySize; }

  @Override
  public int getBlockSize() { return blockSize; }

  @Override
  public int update(byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset) throws Exception
  {
    return cipher.update(input, inputOffset, inputLength, output, outputOffset);
  }

  @Override
  public byte[] doFinal(byte[] input, int inputOffset, int inputLength) throws Exception
  {
    return cipher.doFinal(input, inputOffset, inputLength);
  }
}
