package CalroVia;

/**
 * A column as a CREATE TABLE or ALTER TABLE statement defines it: its name, data type, length and
 * scale (as the statement writes them), whether it is the primary key or may be null, its default
 * and its auto-increment setting (empty for none).
 */
public class ColumnDefinition
{
  public String name;
  public String dataType;
  public String length;
  public String scale;
  public boolean primaryKey;
  public boolean nullable = true;
  public String defaultValue;
  public String autoIncrement;
}
