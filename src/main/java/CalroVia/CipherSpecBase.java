package CalroVia;

/**
 * A symmetric algorithm's description, as .NET's SymmetricAlgorithm: its legal sizes,
 * its settings (sizes in bits; mode 1 CBC, 2 ECB; padding 1 none, 2 PKCS#7), its key and
 * IV, and the transforms it creates.
 */
public abstract class CipherSpecBase
{
  protected KeySize[] legalBlockSizes;
  protected KeySize[] legalKeySizes;
  protected int blockSize;
  protected int feedbackSize;
  protected int keySize;
  protected int mode;
  protected int padding;
  protected byte[] key;
  protected byte[] iv;

  public void setKey(byte[] key)
  {
    this.key = key;
    this.keySize = key.length * 8;
  }

  public void setIv(byte[] iv)
  {
    this.iv = iv;
  }

  public abstract void generateKey() throws CryptoException;

  public abstract void generateIv() throws CryptoException;

  public abstract Cipher createEncryptor(byte[] key, byte[] iv) throws CryptoException;

  public abstract Cipher createDecryptor(byte[] key, byte[] iv) throws CryptoException;
}
