package CalroVia;

/**
 * A value bound to a parameter of a statement (@name in its text), with its java.sql.Types type.
 */
public class BoundParameter
{
  private final String name;
  private final int dataType;
  private final Object value;
  /** 0 input, 1 output, 2 input and output. */
  private final int direction;

  public BoundParameter(String name, int dataType, Object value)
  {
    this(name, dataType, 0, value);
  }

  public BoundParameter(String name, int dataType, int direction, Object value)
  {
    this.name = name;
    this.dataType = dataType;
    this.direction = direction;
    this.value = value;
  }

  public int getDirection()
  {
    return direction;
  }

  public int getSqlType()
  {
    return dataType;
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
