package CalroVia;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A message digest by the JDK's name for it ("SHA384", ...); a digest takes no IV.
 */
public class DigestBase extends MessageDigest
{
  private final MessageDigest digest;

  protected DigestBase(String algorithm, byte[] iv) throws CryptoException
  {
    super(algorithm);
    if (iv != null) {
      throw new CryptoException("A digest takes no IV.");
    }
    try {
      digest = MessageDigest.getInstance(algorithm);
    }
    catch (NoSuchAlgorithmException e) {
      throw new CryptoException(e.getMessage());
    }
  }

  @Override
  protected int engineGetDigestLength()
  {
    return digest.getDigestLength();
  }

  @Override
  protected void engineUpdate(byte input)
  {
    digest.update(input);
  }

  @Override
  protected void engineUpdate(byte[] input, int offset, int len)
  {
    digest.update(input, offset, len);
  }

  @Override
  protected byte[] engineDigest()
  {
    return digest.digest();
  }

  @Override
  protected void engineReset()
  {
    digest.reset();
  }
}
