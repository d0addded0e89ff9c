package CalroVia;

/**
 * Parses a column as the PseudoColumns setting names it: TableName=ColumnName, or ColumnName for
 * the column of any table.
 */
public class ExpressionParser
{
  /**
   * @return the column, qualified by its table where the text names one; null for an empty text
   */
  public static FieldRef parse(StringSource source) throws ServiceException
  {
    String text = source.getText() == null ? "" : source.getText().trim();
    int equals = text.indexOf('=');
    String column = text.substring(equals + 1).trim();
    if (column.length() == 0)
    {
      if (equals < 0)
      {
        return null;
      }
      throw ErrorFactory.statementError("The pseudo column [{0}] names no column.", text);
    }
    String table = equals < 0 ? "" : text.substring(0, equals).trim();
    return table.length() == 0 ? new FieldRef(column) : new FieldRef(table, column);
  }
}
