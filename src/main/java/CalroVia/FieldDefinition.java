package CalroVia;

/**
 * A table of a statement's FROM or JOIN: its name, or, for a table reached through a
 * reference field, the name it is linked by.
 */
public class FieldDefinition
{
  private final String name;
  private final String linkedName;

  public FieldDefinition(String name, String linkedName)
  {
    this.name = name;
    this.linkedName = linkedName;
  }

  public String getName()
  {
    return name;
  }

  public boolean isLink()
  {
    return linkedName != null;
  }

  public String getLinkedName()
  {
    return linkedName;
  }
}
