package CalroVia;

/**
 * A column of a statement's column list: a selected column or function, or a column
 * with the value an INSERT or UPDATE gives it.
 */
public class ColumnReference extends QueryResultSet
{
  private ColumnBinding columnBinding;
  private final String name;
  private final QueryResultSet value;
  private String alias;

  public ColumnReference(String name, QueryResultSet value)
  {
    this.name = name;
    this.value = value;
  }

  public String getName()
  {
    return name;
  }

  /**
   * @return the value given to the column, or null for a selected column
   */
  public QueryResultSet getValue()
  {
    return value;
  }

  /**
   * @return the alias of a selected column (AS name), or null
   */
  public String getAlias()
  {
    return alias;
  }

  public void setAlias(String alias)
  {
    this.alias = alias;
  }

  @Override
  public String toString()
  {
    return alias == null ? name : name + " AS " + alias;
  }

  /**
   * @return the column metadata bound to the reference, or null
   */
  public ColumnBinding getColumnBinding()
  {
    return columnBinding;
  }

  public void setColumnBinding(ColumnBinding columnBinding)
  {
    this.columnBinding = columnBinding;
  }
}
