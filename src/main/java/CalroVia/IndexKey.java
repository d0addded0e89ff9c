package CalroVia;

/**
 * A key of a KeyIndex and its position there.
 */
public class IndexKey
{
  private final long position;

  public IndexKey(long position)
  {
    this.position = position;
  }

  public long getPosition()
  {
    return position;
  }
}
