package CalroVia;

/**
 * A range of legal sizes, in bits: from min to max in steps of skip.
 */
public class KeySize
{
  public int min;
  public int max;
  public int skip;

  public KeySize(int min, int max, int skip)
  {
    this.min = min;
    this.max = max;
    this.skip = skip;
  }
}
