package CalroVia;

/**
 * The base of a session's handlers: the session and the columns it handles.
 */
class SessionHandlerBase
{
  protected final SessionContext context;
  protected final ColumnList<ColumnReference> columns;

  SessionHandlerBase(SessionContext context, ColumnList<ColumnReference> columns)
  {
    this.context = context;
    this.columns = columns;
  }
}
