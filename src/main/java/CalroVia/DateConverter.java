package CalroVia;

/**
 * Writes date and time values as the text of a connection's literals (Connection2.getDateConverter):
 * yyyy-MM-dd HH:mm:ss, as ServiceNow has them.
 */
public class DateConverter
{
  public String format(DateFormatter value)
  {
    return value.format("yyyy-MM-dd HH:mm:ss");
  }
}
