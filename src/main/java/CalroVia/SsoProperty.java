package CalroVia;

/**
 * One Name=Value pair of the SSOProperties connection property.
 */
public class SsoProperty
{
  public final String name;
  public final String value;

  public SsoProperty(String name, String value)
  {
    this.name = name;
    this.value = value;
  }

  public String getValue()
  {
    return value;
  }
}
