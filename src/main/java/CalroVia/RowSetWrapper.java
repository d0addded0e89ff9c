package CalroVia;

/**
 * The base of the row sets that wrap another (DelegatingResultSet): what they do not change is
 * read from the wrapped set, the delegate.
 */
public abstract class RowSetWrapper implements RowSet
{
  protected RowSet delegate;

  protected RowSetWrapper( RowSet delegate )
  {
    this.delegate = delegate;
  }

  @Override
  public void close() throws Exception
  {
    delegate.close();
  }

  @Override
  public int getColumnCount()
  {
    return delegate.getColumnCount();
  }
}
