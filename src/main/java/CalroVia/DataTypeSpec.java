package CalroVia;

/**
 * A data type as a column definition writes it: its name and the arguments in parentheses
 * (length, or precision and scale).
 */
public class DataTypeSpec
{
  private final String name;
  private final String[] arguments;

  public DataTypeSpec(String name, String[] arguments)
  {
    this.name = name;
    this.arguments = arguments;
  }

  public String getName()
  {
    return name;
  }

  public String[] getArguments()
  {
    return arguments;
  }
}
