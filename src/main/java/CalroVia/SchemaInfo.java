package CalroVia;

/**
 * A schema of a catalog of a data access's database.
 */
public class SchemaInfo
{
  private final String catalog;
  private final String name;

  public SchemaInfo(String catalog, String name, String description)
  {
    this.catalog = catalog;
    this.name = name;
  }

  public String getCatalog()
  {
    return catalog;
  }

  public String getName()
  {
    return name;
  }
}
