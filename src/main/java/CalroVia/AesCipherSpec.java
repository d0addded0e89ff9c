/*
 * Describes the AES cipher's sizes and modes and builds the transforms that do the actual work.
 * The constructor fixes a 128-bit block and feedback size and a 256-bit default key. The generate
 * methods fill the key or IV with random bytes sized from those fields. Encryptors and decryptors
 * are both AesTransform instances, differing only in their direction flag.
 */
package CalroVia;

public class AesCipherSpec extends CipherSpecBase
{
    public AesCipherSpec() {
        this.legalBlockSizes = new KeySize[] { new KeySize(128, 256, 64) };
        this.legalKeySizes = new KeySize[] { new KeySize(128, 256, 64) };
        this.blockSize = 128;
        this.feedbackSize = 128;
        this.keySize = 256;
        this.mode = 1;
        this.padding = 1;
    }
    
    @Override
    public void generateKey() throws CryptoException {
        // Key length is in bits, so the default 256 yields 32 random bytes.
        this.setKey(RandomBytes.generate(this.keySize / 8));
    }
    
    @Override
    public void generateIv() throws CryptoException {
        // The IV is one block long: 128 / 8 = 16 bytes.
        this.setIv(RandomBytes.generate(this.blockSize / 8));
    }
    
    @Override
    public Cipher createEncryptor(final byte[] key, final byte[] iv) throws CryptoException {
        // Block size is passed in bytes (16) while the feedback size stays in bits (128).
        return new AesTransform(true, key, iv, this.mode, this.padding, this.blockSize / 8, this.feedbackSize);
    }
    
    @Override
    public Cipher createDecryptor(final byte[] key, final byte[] iv) throws CryptoException {
        return new AesTransform(false, key, iv, this.mode, this.padding, this.blockSize / 8, this.feedbackSize);
    }
}
