package CalroVia;

/**
 * A header of a HeaderList: its name and value.
 */
class HeaderEntry
{
  private final String name;
  private String value;

  HeaderEntry(String name, String value)
  {
    this.name = name;
    this.value = value;
  }

  public String getName()
  {
    return name;
  }

  public String getValue()
  {
    return value;
  }

  /** Adds more text to the value, after a space. */
  public void appendValue(String more)
  {
    value = value.length() == 0 ? more : value + " " + more;
  }

  /** Whether the header has the name; header names are case-insensitive. */
  public boolean hasName(String other)
  {
    return name.equalsIgnoreCase(other);
  }
}
