package CalroVia;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps the driver's data type names (the DataTypeName of a column: string, integer, bigint,
 * decimal, datetime, ...) to java.sql.Types codes and back.
 */
public class NumberUtils
{
  /** data type name (and the other names it is known by) -> java.sql.Types code */
  private static final Map<String, Integer> SQL_TYPES = new HashMap<String, Integer>();

  /** java.sql.Types code -> data type name */
  private static final Map<Integer, String> TYPE_NAMES = new HashMap<Integer, String>();

  static
  {
    map(Types.INTEGER, "integer", "int");
    map(Types.BIGINT, "bigint", "long");
    map(Types.SMALLINT, "smallint");
    map(Types.TINYINT, "tinyint");
    map(Types.FLOAT, "float");
    map(Types.DOUBLE, "double");
    map(Types.DECIMAL, "decimal");
    map(Types.DATE, "date");
    map(Types.TIME, "time");
    map(Types.TIMESTAMP, "datetime", "timestamp");
    map(Types.BOOLEAN, "boolean", "bool");
    // codes that are read as the name of a code above
    TYPE_NAMES.put(Types.REAL, "float");
    TYPE_NAMES.put(Types.NUMERIC, "decimal");
    TYPE_NAMES.put(Types.BIT, "boolean");
  }

  private static void map(int sqlType, String typeName, String... otherNames)
  {
    TYPE_NAMES.put(sqlType, typeName);
    SQL_TYPES.put(typeName, sqlType);
    for (String otherName : otherNames) {
      SQL_TYPES.put(otherName, sqlType);
    }
  }

  /**
   * @return the java.sql.Types code of a data type name; VARCHAR for a name it does not know
   */
  public static int toSqlType(String typeName)
  {
    return SQL_TYPES.getOrDefault(StringUtils.valueOrDefault(StringUtils.normalize(typeName), "string"), Types.VARCHAR);
  }

  /**
   * @return the data type name of a java.sql.Types code; "string" for a code it does not know
   */
  public static String toTypeName(int sqlType)
  {
    return TYPE_NAMES.getOrDefault(sqlType, "string");
  }
}
