package CalroVia;

import java.security.PrivateKey;

/**
 * The key a JWT is signed with, as loaded from the certificate store named by OAuthJWTCert.
 */
public class SigningKeyStore
{
  private final PrivateKey key;

  public SigningKeyStore(PrivateKey key)
  {
    this.key = key;
  }

  public PrivateKey getKey()
  {
    return key;
  }
}
