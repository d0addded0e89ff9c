package CalroVia;

/**
 * A time of day as ServiceNow sends a glide_time value ("1970-01-01 08:30:00" or
 * "08:30:00"); toString gives it as HH:mm:ss.
 */
public class TimeParser
{
  private final int hours;
  private final int minutes;
  private final int seconds;

  private TimeParser(int hours, int minutes, int seconds)
  {
    this.hours = hours;
    this.minutes = minutes;
    this.seconds = seconds;
  }

  /**
   * @throws ServiceException if the value holds no time of day
   */
  public static TimeParser parse(String value) throws ServiceException
  {
    String text = StringUtils.trim(value);
    if (text != null && text.indexOf(' ') >= 0)
    {
      text = text.substring(text.lastIndexOf(' ') + 1);
    }
    String[] parts = text == null ? new String[0] : text.split(":");
    if (parts.length < 2 || parts.length > 3)
    {
      throw new ServiceException("TimeParser", "'" + value + "' is not a valid time.");
    }
    try
    {
      int h = Integer.parseInt(parts[0]);
      int m = Integer.parseInt(parts[1]);
      int s = parts.length == 3 ? (int) Double.parseDouble(parts[2]) : 0;
      if (h < 0 || h > 23 || m < 0 || m > 59 || s < 0 || s > 59)
      {
        throw new ServiceException("TimeParser", "'" + value + "' is not a valid time.");
      }
      return new TimeParser(h, m, s);
    }
    catch (NumberFormatException e)
    {
      throw new ServiceException("TimeParser", "'" + value + "' is not a valid time.", e);
    }
  }

  @Override
  public String toString()
  {
    return String.format("%02d:%02d:%02d", hours, minutes, seconds);
  }
}
