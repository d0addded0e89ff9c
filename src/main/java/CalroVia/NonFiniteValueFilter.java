package CalroVia;

/**
 * Wraps a row set and replaces non-finite double and float values with null.
 */
class NonFiniteValueFilter implements RowSet {

  private RowSet delegate;

  public NonFiniteValueFilter(RowSet delegate) {
    this.delegate = delegate;
  }

  @Override
  public boolean hasNext() throws Exception {
    return delegate.hasNext();
  }

  @Override
  public boolean isClosed() throws Exception {
    return delegate.isClosed();
  }

  @Override
  public boolean advance(int rows) throws Exception {
    return delegate.advance(rows);
  }

  @Override
  public void close() throws Exception {
    delegate.close();
  }

  @Override
  public ColumnInfo[] getColumns() throws Exception {
    return delegate.getColumns();
  }

  @Override
  public Object getValue(int columnIndex) throws Exception {
    Object val = delegate.getValue(columnIndex);
    return filterNonFinite(val);
  }

  @Override
  public Object getValue(int row, int columnIndex) throws Exception {
    Object val = delegate.getValue(row, columnIndex);
    return filterNonFinite(val);
  }

  @Override
  public int getRowCount() {
    return delegate.getRowCount();
  }

  @Override
  public int getUpdateCount() throws Exception {
    return delegate.getUpdateCount();
  }

  @Override
  public void setListener(RowSetListener listener) {
      delegate.setListener(listener);
  }

  private Object filterNonFinite(Object val) {
    if (val instanceof Double) {
      Double d = (Double) val;
      if (Double.isInfinite(d) || Double.isNaN(d)) {
        return null;
      }
    } else if (val instanceof Float) {
      Float f = (Float) val;
      if (Float.isInfinite(f) || Float.isNaN(f)) {
        return null;
      }
    }
    return val;
  }
}
