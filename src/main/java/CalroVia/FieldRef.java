package CalroVia;

/**
 * A reference to a column of a table by its name, optionally qualified by the table
 * (table.column). The name "*" stands for all the columns.
 */
public class FieldRef extends ColumnReference
{
  private final FieldDefinition field;

  public FieldRef(String name)
  {
    this(null, name);
  }

  public FieldRef(String tableName, String name)
  {
    super(name, null);
    this.field = tableName == null ? null : new FieldDefinition(tableName, null);
  }

  /**
   * @return the table that qualifies the column, or null
   */
  public FieldDefinition getField()
  {
    return field;
  }

  /**
   * @return the name of the table that qualifies the column, or null
   */
  public String getTableName()
  {
    return field == null ? null : field.getName();
  }
}
