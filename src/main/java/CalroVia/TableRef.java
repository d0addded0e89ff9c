package CalroVia;

/**
 * The table a statement names, with its catalog and schema (null where the statement gives none).
 */
public class TableRef
{
  private final String catalog;
  private final String schema;
  private final String table;

  public TableRef( String catalog, String schema, String table )
  {
    this.catalog = catalog;
    this.schema = schema;
    this.table = table;
  }

  public String getCatalog()
  {
    return catalog;
  }

  public String getSchema()
  {
    return schema;
  }

  public String getTable()
  {
    return table;
  }

  /** The name as catalog.schema.table, without the parts that are null or empty. */
  public String getQualifiedName()
  {
    return getQualifiedName(part -> part);
  }

  /** The same, each part written by quote. */
  public String getQualifiedName(java.util.function.UnaryOperator<String> quote)
  {
    StringBuilder name = new StringBuilder();
    for (String part : new String[] { catalog, schema, table })
    {
      if (!StringUtils.isNullOrEmpty(part))
      {
        name.append(name.length() > 0 ? "." : "").append(quote.apply(part));
      }
    }
    return name.toString();
  }
}
