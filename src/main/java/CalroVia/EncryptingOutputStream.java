package CalroVia;

import java.io.OutputStream;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts what is written to it with AES/CBC under a key of FileProtection; it first writes
 * the random initialization vector, which DecryptingInputStream reads back.
 */
public class EncryptingOutputStream extends CipherOutputStream {

  public EncryptingOutputStream(OutputStream out, byte[] key) throws ServiceException {
    super(out, start(out, key));
  }

  private static Cipher start(OutputStream out, byte[] key) throws ServiceException {
    try {
      byte[] iv = new byte[16];
      new SecureRandom().nextBytes(iv);
      out.write(iv);
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
      return cipher;
    } catch (Exception e) {
      throw ExceptionFactory2.wrap(e, ErrorCategory.RSB);
    }
  }
}
