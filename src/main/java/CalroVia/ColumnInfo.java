package CalroVia;

import java.sql.DatabaseMetaData;
import java.sql.JDBCType;
import java.sql.Types;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Describes one column of a table: its name and position, its java.sql.Types data type,
 * its size, and the attributes the schema gives it (other:internalname, other:internaldatatype,
 * other:projection, other:isResourceId, ...).
 */
public class ColumnInfo
{
  private final int position;
  private final String catalog;
  private final String schema;
  private final String tableName;
  private final String name;
  private final int dataType;
  private final int radix;
  private final int size;
  private final int precision;
  private final int scale;
  private final boolean generated;
  private final boolean searchable;
  private final boolean hidden;
  private final boolean nullable;
  private final boolean readOnly;
  private final boolean key;
  private final boolean autoIncrement;
  private final String description;
  private final String label;
  private final LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();

  /**
   * @param attributes the column's attributes as a flat list of name, value, name, value, ...
   */
  public ColumnInfo(int position, String catalog, String schema, String tableName, String name,
                    int dataType, int radix, int size, int precision, int scale, boolean generated, boolean searchable,
                    boolean hidden, boolean nullable, boolean readOnly, boolean key, boolean autoIncrement,
                    String description, String label, List<?> attributes)
  {
    this.position = position;
    this.catalog = catalog;
    this.schema = schema;
    this.tableName = tableName;
    this.name = name;
    this.dataType = dataType;
    this.radix = radix;
    this.size = size;
    this.precision = precision;
    this.scale = scale;
    this.generated = generated;
    this.searchable = searchable;
    this.hidden = hidden;
    this.nullable = nullable;
    this.readOnly = readOnly;
    this.key = key;
    this.autoIncrement = autoIncrement;
    this.description = description;
    this.label = label;
    if (attributes != null)
    {
      for (int i = 0; i + 1 < attributes.size(); i += 2)
      {
        this.attributes.put(StringUtils.normalize(String.valueOf(attributes.get(i))), StringUtils.valueOf(attributes.get(i + 1)));
      }
    }
  }

  public int getPosition()
  {
    return position;
  }

  public String getCatalog()
  {
    return catalog;
  }

  public String getSchema()
  {
    return schema;
  }

  public String getTableName()
  {
    return tableName;
  }

  public String getName()
  {
    return name;
  }

  /**
   * @return the label of the column, its name when it has none
   */
  public String getLabel()
  {
    return label == null ? name : label;
  }

  /**
   * @return the data type, one of java.sql.Types
   */
  public int getDataType()
  {
    return dataType;
  }

  /**
   * @return the JDBC name of the data type, such as VARCHAR or TIMESTAMP
   */
  public String getTypeName()
  {
    try
    {
      return JDBCType.valueOf(dataType).getName();
    }
    catch (IllegalArgumentException e)
    {
      return JDBCType.OTHER.getName();
    }
  }

  /**
   * @return true for the numeric types, whose values are signed
   */
  public boolean isSigned()
  {
    switch (dataType)
    {
      case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT:
      case Types.REAL: case Types.FLOAT: case Types.DOUBLE: case Types.DECIMAL: case Types.NUMERIC:
        return true;
      default:
        return false;
    }
  }

  /**
   * @return true for the character types, whose values are compared case-sensitively
   */
  public boolean isCaseSensitive()
  {
    switch (dataType)
    {
      case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NCHAR: case Types.NVARCHAR:
      case Types.LONGNVARCHAR: case Types.CLOB: case Types.NCLOB:
        return true;
      default:
        return false;
    }
  }

  public int getRadix()
  {
    return radix;
  }

  public int getSize()
  {
    return size;
  }

  public int getPrecision()
  {
    return precision;
  }

  public int getScale()
  {
    return scale;
  }

  public boolean isGenerated()
  {
    return generated;
  }

  public boolean isSearchable()
  {
    return searchable;
  }

  public boolean isHidden()
  {
    return hidden;
  }

  public boolean isNullable()
  {
    return nullable;
  }

  /**
   * @return DatabaseMetaData.columnNullable or columnNoNulls
   */
  public int getNullable()
  {
    return nullable ? DatabaseMetaData.columnNullable : DatabaseMetaData.columnNoNulls;
  }

  public boolean isWritable()
  {
    return !readOnly;
  }

  public boolean isDefinitelyWritable()
  {
    return !readOnly;
  }

  public boolean isReadOnly()
  {
    return readOnly;
  }

  public boolean isKey()
  {
    return key;
  }

  public boolean isAutoIncrement()
  {
    return autoIncrement;
  }

  public String getDescription()
  {
    return description;
  }

  /**
   * @return the column's attributes (names in lower case) and their values
   */
  public LinkedHashMap<String, String> getProperties()
  {
    return new LinkedHashMap<String, String>(attributes);
  }

  /**
   * @param name the attribute name, such as "other:internalname" (case does not matter)
   * @return the attribute's value, or null when the column does not have it
   */
  public String getAttribute(String name)
  {
    return attributes.get(StringUtils.normalize(name));
  }
}
