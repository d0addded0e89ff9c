package CalroVia;

/**
 * A computed column of a select list, evaluated row by row.
 */
abstract class ColumnBase
{
  /**
   * What an evaluation gives when it puts its value in its slot rather than returning it.
   */
  public static final QueryResultSet NO_RESULT = new TypedValueNode(null, java.sql.Types.NULL, false);
}
