package CalroVia;

import java.sql.Types;

/**
 * Maps the driver's data type names (the DataTypeName of a column: string, integer, bigint,
 * decimal, datetime, ...) to java.sql.Types codes and back.
 */
public class NumberUtils
{
  /**
   * @return the java.sql.Types code of a data type name; VARCHAR for a name it does not know
   */
  public static int toSqlType(String typeName)
  {
    switch (StringUtils.valueOrDefault(StringUtils.normalize(typeName), "string"))
    {
      case "int":
      case "integer":
        return Types.INTEGER;
      case "long":
      case "bigint":
        return Types.BIGINT;
      case "smallint":
        return Types.SMALLINT;
      case "tinyint":
        return Types.TINYINT;
      case "float":
        return Types.FLOAT;
      case "double":
        return Types.DOUBLE;
      case "decimal":
        return Types.DECIMAL;
      case "date":
        return Types.DATE;
      case "time":
        return Types.TIME;
      case "datetime":
      case "timestamp":
        return Types.TIMESTAMP;
      case "bool":
      case "boolean":
        return Types.BOOLEAN;
      default:
        return Types.VARCHAR;
    }
  }

  /**
   * @return the data type name of a java.sql.Types code; "string" for a code it does not know
   */
  public static String toTypeName(int sqlType)
  {
    switch (sqlType)
    {
      case Types.INTEGER:
        return "integer";
      case Types.BIGINT:
        return "bigint";
      case Types.SMALLINT:
        return "smallint";
      case Types.TINYINT:
        return "tinyint";
      case Types.FLOAT:
      case Types.REAL:
        return "float";
      case Types.DOUBLE:
        return "double";
      case Types.DECIMAL:
      case Types.NUMERIC:
        return "decimal";
      case Types.DATE:
        return "date";
      case Types.TIME:
        return "time";
      case Types.TIMESTAMP:
        return "datetime";
      case Types.BOOLEAN:
      case Types.BIT:
        return "boolean";
      default:
        return "string";
    }
  }
}
