package CalroVia;

/**
 * Keeps the Cursor of a paged operation in the state store between the calls that read its
 * pages (MetaDataUtils.fetchPage).
 */
public class IteratorHolder implements Clearable
{
  public Cursor iterator;

  public IteratorHolder(Cursor iterator)
  {
    this.iterator = iterator;
  }

  @Override
  public void clear() throws Exception
  {
    this.iterator = null;
  }
}
