package CalroVia;

/**
 * The parts of a DSA key, as unsigned big-endian bytes, with the seed and counter of its generation.
 */
public class DsaKeyData
{
  public byte[] p;
  public byte[] q;
  public byte[] g;
  public byte[] y;
  public byte[] x;
  public byte[] j;
  public byte[] seed;
  public int counter;
}
