package CalroVia;

/**
 * A text to parse.
 */
public class StringSource
{
  private final String text;

  public StringSource(String text)
  {
    this.text = text;
  }

  public String getText()
  {
    return text;
  }
}
