package CalroVia;

/**
 * The token of the next page of a result ("rows@next"), as a row set hands it to its listener.
 */
public class NextToken
{
  private final String value;

  public NextToken(String value)
  {
    this.value = value;
  }

  public String getValue()
  {
    return value;
  }
}
