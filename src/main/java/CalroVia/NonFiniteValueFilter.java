/*
 * Wraps another row set and passes every call straight through to it. The exception is that values
 * read by getObject and getValue are checked, and any NaN or infinite Double or Float comes back
 * as null.
 */
package CalroVia;

/**
 * Wraps a row set and replaces non-finite double and float values with null.
 */
class NonFiniteValueFilter implements RowSet {

  /**
   * Cursor position and column metadata live only in the delegate, so moving or closing this
   * wrapper moves or closes the delegate.
   */
  private RowSet delegate;

  public NonFiniteValueFilter(RowSet delegate) {
    this.delegate = delegate;
  }

  @Override
  public boolean next() throws Exception {
    return delegate.next();
  }

  @Override
  public boolean previous() throws Exception {
    return delegate.previous();
  }

  @Override
  public boolean absolute(int rows) throws Exception {
    return delegate.absolute(rows);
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
  public Object getObject(int columnIndex) throws Exception {
    Object val = delegate.getObject(columnIndex);
    return filterNonFinite(val);
  }

  @Override
  public Object getValue(int columnIndex, int valueType) throws Exception {
    Object val = delegate.getValue(columnIndex, valueType);
    return filterNonFinite(val);
  }

  @Override
  public int getColumnCount() {
    return delegate.getColumnCount();
  }

  @Override
  public int getUpdateCount() throws Exception {
    return delegate.getUpdateCount();
  }

  @Override
  public void setListener(RowSetListener listener) {
      delegate.setListener(listener);
  }

  /**
   * Only boxed Double and Float values are checked. Other types, nulls and finite values pass
   * through as they are, so getColumns can report a floating-point type for a column that now
   * reads null.
   */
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
