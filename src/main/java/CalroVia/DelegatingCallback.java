package CalroVia;

/**
 * Implementation of the EventStream interface that forwards column data
 * to the target.
 *
 */
class DelegatingCallback extends EventStreamBase implements MetadataListener {

  /**
   * Internal callback listener.
   */
  private ProgressMonitor listener;

  /**
   * Constructor.
   */
  public DelegatingCallback(DelegateContext connectionContext) {
    super(connectionContext);
  }

  /**
   * Sets callback listener.
   */
  public void setListener(ProgressMonitor listener) {
    this.listener = listener;
  }

  /**
   * Checks whether the procedure may go on.
   *
   * @return <code>true</code> if a listener is set and it was not cancelled,
   *         <code>false</code> otherwise.
   */
  @Override
  protected boolean hasListener() {
    // A missing listener counts the same as a cancelled one, so nothing proceeds without a
    // listener.
    return listener != null && !listener.isCancelled();
  }

  /**
   * Table events are ignored; only column events are forwarded.
   */
  @Override
  public void onTable(String string, String string1, String string2,
                       int i, String string3, String string4) {
  }

  @Override
  public void onColumn(String tableName, String colName, String colDbDataType,
                       String sqlType, int nullable, String typeName,
                       String columnLen, long columnSize, String isNulls,
                       boolean isIndex) {
    // Notify about current column
    if (delegate != null) {
      // Only nullable == 1 is passed on as nullable. Every other value, including unknown, is
      // passed as false.
      delegate.dispatch(colName, nullable == 1, columnSize, columnLen, "");
    }
  }
}
