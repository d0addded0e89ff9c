package CalroVia;

/**
 * A catalog of a data access's database.
 */
public class CatalogInfo
{
  private final String name;

  public CatalogInfo(String name, String description)
  {
    this.name = name;
  }

  public String getName()
  {
    return name;
  }
}
