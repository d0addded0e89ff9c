package CalroVia;

import java.util.List;

/**
 * The base of the row cache nodes: a named node under its parent, bound to a column, that
 * builds rows into a window.
 */
abstract class CacheNodeBase implements CacheNode
{
  protected final String name;
  protected final CacheNode parent;
  protected ColumnReference column;

  CacheNodeBase(String name, CacheNode parent)
  {
    this.name = name;
    this.parent = parent;
  }

  protected void bindColumn(ColumnReference column)
  {
    this.column = column;
  }

  protected RowWindow allocateWindow(int size)
  {
    return new RowWindow(size);
  }

  /** The number of rows the node holds. */
  public int getSize()
  {
    return 0;
  }

  protected abstract RowWindow getWindow(int size, int limit);

  public abstract void replaceListener(CacheListener oldListener, CacheListener newListener);

  public abstract List<CacheListener> getListeners();

  public abstract void setConnectionConfig(Connection2 connectionConfig) throws Exception;

  protected abstract Row buildRowForward(RowRequest request) throws Exception;

  public abstract Row buildRowBackward(RowRequest request) throws Exception;
}
