package CalroVia;

/**
 * A value bound to a parameter of a statement (@name in its text), with its java.sql.Types type.
 */
public class BoundParameter
{
  private final String name;
  private final int dataType;
  private final Object value;

  public BoundParameter(String name, int dataType, Object value)
  {
    this.name = name;
    this.dataType = dataType;
    this.value = value;
  }

  public String getName()
  {
    return name;
  }

  public Object getValue()
  {
    return value;
  }
}
