package CalroVia;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Describes one table or view of the connection: its name, where it lives, its type
 * (TABLE or VIEW) and the attributes the table list gives it (other:internalname,
 * other:parenttableid, other:parentsysid, ...).
 */
public class TableRecord
{
  private final String name;
  private final String catalog;
  private final String schema;
  private final String description;
  private final String type;
  private final String label;
  private final String owner;
  private final LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();

  /**
   * @param attributes the table's attributes as a flat list of name, value, name, value, ...
   */
  public TableRecord(String name, String catalog, String schema, String description, String type,
                     String label, String owner, List attributes)
  {
    this.name = name;
    this.catalog = catalog;
    this.schema = schema;
    this.description = description;
    this.type = type;
    this.label = label;
    this.owner = owner;
    if (attributes != null)
    {
      for (int i = 0; i + 1 < attributes.size(); i += 2)
      {
        this.attributes.put(StringUtils.normalize(String.valueOf(attributes.get(i))), StringUtils.valueOf(attributes.get(i + 1)));
      }
    }
  }

  public String getName()
  {
    return name;
  }

  public String getCatalog()
  {
    return catalog;
  }

  public String getSchema()
  {
    return schema;
  }

  public String getDescription()
  {
    return description;
  }

  /**
   * @return TABLE or VIEW
   */
  public String getType()
  {
    return type;
  }

  public String getLabel()
  {
    return label;
  }

  public String getOwner()
  {
    return owner;
  }

  /**
   * @param name the attribute name, such as "other:internalname" (case does not matter)
   * @return the attribute's value, or null when the table does not have it
   */
  public String getAttribute(String name)
  {
    return attributes.get(StringUtils.normalize(name));
  }

  /**
   * @return the names of the table's attributes (in lower case)
   */
  public String[] getAttributeNames()
  {
    return attributes.keySet().toArray(new String[0]);
  }
}
