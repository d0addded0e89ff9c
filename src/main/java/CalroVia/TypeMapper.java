package CalroVia;

import java.sql.Types;

/**
 * Converts the values of a row set's columns to the types they are read as, and gives the type
 * that holds the values of an unsigned column.
 */
public class TypeMapper extends ValueConverter
{
  /**
   * @return the java.sql.Types type that holds every value of the unsigned form of the given
   * type: the next wider type (a DECIMAL for a BIGINT); the type itself for the others
   */
  public static int toUnsigned( int sqlType )
  {
    switch (sqlType) {
      case Types.TINYINT:
        return Types.SMALLINT;
      case Types.SMALLINT:
        return Types.INTEGER;
      case Types.INTEGER:
        return Types.BIGINT;
      case Types.BIGINT:
        return Types.DECIMAL;
      default:
        return sqlType;
    }
  }
}
