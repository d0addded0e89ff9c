package CalroVia;

/**
 * A message of the validation of a condition.
 */
public class ValidationMessage
{
  private final String text;

  public ValidationMessage(String text)
  {
    this.text = text;
  }

  public String getText()
  {
    return text;
  }
}
