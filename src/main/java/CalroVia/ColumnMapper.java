package CalroVia;

import java.sql.Types;

/**
 * Turns a column a database describes into the definition that creates it again.
 */
public class ColumnMapper
{
  /**
   * The column's definition: its type by the name the database gives it (other:internaldatatype),
   * else its JDBC name; a size for the character and binary types, a precision and scale for the
   * decimal ones.
   */
  public static ColumnDefinition toDefinition(ColumnInfo column)
  {
    ColumnDefinition def = new ColumnDefinition();
    def.name = column.getName();
    String type = column.getAttribute("other:internaldatatype");
    def.dataType = StringUtils.isNullOrEmpty(type) ? column.getTypeName() : type;
    switch (column.getDataType())
    {
      case Types.CHAR: case Types.VARCHAR: case Types.NCHAR: case Types.NVARCHAR: case Types.BINARY: case Types.VARBINARY:
        def.length = String.valueOf(column.getSize());
        break;
      case Types.DECIMAL: case Types.NUMERIC:
        def.length = String.valueOf(column.getPrecision());
        def.scale = String.valueOf(column.getScale());
        break;
      default:
        break;
    }
    def.primaryKey = column.isKey();
    def.nullable = column.isNullable();
    return def;
  }
}
