package CalroVia;

/**
 * The parts of an ECDSA key (the point x, y and the private scalar) or an EdDSA key
 * (the encoded public and private keys), with the curve.
 */
public class EcKeyData
{
  public int curveType;
  public String curveName;
  public byte[] x;
  public byte[] y;
  public byte[] privateScalar;
  public byte[] publicKey;
  public byte[] privateKey;

  public boolean hasPublicKey()
  {
    return publicKey != null && publicKey.length > 0;
  }

  public boolean hasPrivateKey()
  {
    return privateKey != null && privateKey.length > 0;
  }
}
