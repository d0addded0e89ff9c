/*
 * Session handler built only by passing its context and columns to SessionHandlerBase.
 */
package CalroVia;

public class AuthSessionHandler extends SessionHandlerBase {

  public AuthSessionHandler(SessionContext context, ColumnList<ColumnReference> columns) {
    super(context, columns);
  }

  
}
