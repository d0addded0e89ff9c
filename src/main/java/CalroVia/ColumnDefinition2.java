package CalroVia;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The metadata of a column of a result (a system table's, a wrapped ResultSet's): a ColumnInfo
 * that also names its base table and label; the base table and the properties are attributes
 * of the column (BaseTableName, ...).
 */
class ColumnDefinition2 extends ColumnInfo
{
  public ColumnDefinition2(int position, String catalog, String schema, String tableName, String baseTableName,
                           String name, String label, int dataType, int radix, int size, int precision, int scale,
                           boolean generated, boolean searchable, boolean hidden, boolean nullable, boolean readOnly,
                           boolean key, boolean autoIncrement, String description, Map<String, String> properties,
                           List<?> attributes)
  {
    super(position, catalog, schema, tableName, name, dataType, radix, size, precision, scale, generated, searchable,
        hidden, nullable, readOnly, key, autoIncrement, description, label, attributes(baseTableName, properties, attributes));
  }

  /**
   * A column in the order of ResultSetMetaData: the type name, case sensitivity, sign and
   * writability follow from the data type and read-only flag, so they are not kept.
   */
  public ColumnDefinition2(int position, String catalog, String schema, String tableName, String name, String label,
                           String description, int dataType, String typeName, int precision, int scale, int radix,
                           int nullable, boolean caseSensitive, boolean searchable, boolean signed, boolean readOnly,
                           boolean writable, boolean definitelyWritable, boolean autoIncrement,
                           Map<String, String> properties, List<?> attributes)
  {
    super(position, catalog, schema, tableName, name, dataType, radix, precision, precision, scale, false, searchable,
        false, nullable != java.sql.ResultSetMetaData.columnNoNulls, readOnly, false, autoIncrement, description, label,
        attributes(null, properties, attributes));
  }

  private static List<Object> attributes(String baseTableName, Map<String, String> properties, List<?> attributes)
  {
    List<Object> all = new ArrayList<Object>();
    all.add("BaseTableName");
    all.add(baseTableName);
    if (properties != null)
    {
      for (Map.Entry<String, String> property : properties.entrySet())
      {
        all.add(property.getKey());
        all.add(property.getValue());
      }
    }
    if (attributes != null)
    {
      all.addAll(attributes);
    }
    return all;
  }
}
