package CalroVia;

/**
 * The cursor of a row set over rows kept in memory (CachedResultSet): where it starts, and how a
 * kept value is read as a type.
 */
public class ResultSetCursor
{
  /** The position before the first row. */
  public static final int INITIAL_ROW = -1;

  /**
   * @return the value of the given column as the given java.sql.Types type, converted by the
   * mapper with the column's scale
   */
  public static Object convertValue( Object value, int column, int type, ColumnInfo[] columns, TypeMapper mapper ) throws ServiceException
  {
    if (value == null) {
      return null;
    }
    return mapper.convert( value, type, columns[ column ].getScale() );
  }
}
