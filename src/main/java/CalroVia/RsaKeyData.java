package CalroVia;

/**
 * The parts of an RSA key, as unsigned big-endian bytes.
 */
public class RsaKeyData
{
  public byte[] modulus;
  public byte[] exponent;
  public byte[] privateExponent;
  public byte[] p;
  public byte[] q;
  public byte[] dp;
  public byte[] dq;
  public byte[] inverseQ;
}
