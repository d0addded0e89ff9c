package CalroVia;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts what EncryptingOutputStream wrote under the same key: it reads the initialization
 * vector, then the AES/CBC data.
 */
public class DecryptingInputStream extends CipherInputStream {

  public DecryptingInputStream(InputStream in, byte[] key) throws ServiceException {
    super(in, start(in, key));
  }

  private static Cipher start(InputStream in, byte[] key) throws ServiceException {
    try {
      byte[] iv = new byte[16];
      new DataInputStream(in).readFully(iv);
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
      return cipher;
    } catch (Exception e) {
      throw ExceptionFactory2.wrap(e, ErrorCategory.RSB);
    }
  }
}
