package CalroVia;

import java.util.Iterator;

/**
 * Reads the Name=Value pairs of an SSOProperties value one by one.
 */
public class SsoPropertyReader
{
  private final Iterator<SsoProperty> properties;

  public SsoPropertyReader(String value)
  {
    this.properties = ConnectionHelper.parseSsoProperties(value).iterator();
  }

  /** The next pair, or null after the last. */
  public SsoProperty next()
  {
    return properties.hasNext() ? properties.next() : null;
  }
}
