package CalroVia;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.time.temporal.ChronoUnit;
import java.util.Date;

/**
 * A date and time value read from text (a date, a date and time, or a time of day on 1970-01-01)
 * and written out in a given pattern.
 */
public class DateFormatter implements Comparable<DateFormatter>
{
  private static final String[] DATE_TIME_PATTERNS = { "uuuu-MM-dd HH:mm:ss[.SSS]", "uuuu-MM-dd'T'HH:mm:ss[.SSS]", "uuuu-MM-dd HH:mm" };
  private static final String[] DATE_PATTERNS = { "uuuu-MM-dd" };
  private static final String[] TIME_PATTERNS = { "HH:mm:ss[.SSS]", "HH:mm" };

  private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

  private Instant time;
  private final ZoneId zone;

  /**
   * The current date and time, in the local time zone.
   */
  protected DateFormatter()
  {
    this(Instant.now(), ZoneId.systemDefault());
  }

  /**
   * The given date and time (month 1-12), in UTC.
   */
  public DateFormatter(int year, int month, int day, int hour, int minute, int second)
  {
    this(LocalDateTime.of(year, month, day, hour, minute, second).toInstant(ZoneOffset.UTC), ZoneOffset.UTC);
  }

  private DateFormatter(Instant time, ZoneId zone)
  {
    this.time = time;
    this.zone = zone;
  }

  /**
   * @return the current date and time, in the local time zone
   */
  public static DateFormatter now()
  {
    return new DateFormatter();
  }

  /**
   * @return the current date and time, in the time zone of this value
   */
  public DateFormatter current()
  {
    return new DateFormatter(Instant.now(), zone);
  }

  /**
   * Reads a date and time written in the given pattern, such as "EEE, dd-MMM-yyyy HH:mm:ss 'GMT'".
   *
   * @param utc true to read and write the value in UTC, false in the local time zone
   * @throws ServiceException if the text does not match the pattern
   */
  public static DateFormatter parse(String value, String pattern, boolean utc) throws ServiceException
  {
    ZoneId zone = utc ? ZoneOffset.UTC : ZoneId.systemDefault();
    try
    {
      DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pattern, java.util.Locale.ENGLISH);
      return new DateFormatter(LocalDateTime.parse(StringUtils.trim(value), formatter).atZone(zone).toInstant(), zone);
    }
    catch (DateTimeParseException | NullPointerException e)
    {
      throw new ServiceException("DateFormatter", "The value '" + value + "' does not match the date format '" + pattern + "'.");
    }
  }

  /**
   * @see #parse(String, boolean, boolean)
   */
  public static DateFormatter parse(String value, boolean utc) throws ServiceException
  {
    return parse(value, utc, false);
  }

  /**
   * Reads a date and time, a date, a time of day, or an ISO date and time with its offset.
   *
   * @param value the text
   * @param utc true to read and write the value in UTC, false in the local time zone
   * @param lenient true to let out-of-range fields roll over (25:00 is 01:00 of the next day)
   * @throws ServiceException if the text is none of these
   */
  public static DateFormatter parse(String value, boolean utc, boolean lenient) throws ServiceException
  {
    ZoneId zone = utc ? ZoneOffset.UTC : ZoneId.systemDefault();
    ResolverStyle style = lenient ? ResolverStyle.LENIENT : ResolverStyle.SMART;
    String text = StringUtils.trim(value);
    if (text != null)
    {
      for (String pattern : DATE_TIME_PATTERNS)
      {
        try
        {
          return new DateFormatter(LocalDateTime.parse(text, formatter(pattern, style)).atZone(zone).toInstant(), zone);
        }
        catch (DateTimeParseException e)
        {
        }
      }
      for (String pattern : DATE_PATTERNS)
      {
        try
        {
          return new DateFormatter(LocalDate.parse(text, formatter(pattern, style)).atStartOfDay(zone).toInstant(), zone);
        }
        catch (DateTimeParseException e)
        {
        }
      }
      try
      {
        return new DateFormatter(OffsetDateTime.parse(text).toInstant(), zone);
      }
      catch (DateTimeParseException e)
      {
      }
      DateFormatter time = parseTime(text, zone, style);
      if (time != null)
      {
        return time;
      }
    }
    throw new ServiceException("DateFormatter", "The value '" + value + "' is not a valid date or time.");
  }

  /**
   * Reads a time of day (HH:mm:ss or HH:mm) as that time on 1970-01-01 UTC.
   *
   * @throws ServiceException if the text is not a time of day
   */
  public static DateFormatter parseTime(String value) throws ServiceException
  {
    DateFormatter time = parseTime(StringUtils.trim(value), ZoneOffset.UTC, ResolverStyle.SMART);
    if (time == null)
    {
      throw new ServiceException("DateFormatter", "The value '" + value + "' is not a valid time.");
    }
    return time;
  }

  private static DateFormatter parseTime(String text, ZoneId zone, ResolverStyle style)
  {
    if (text == null)
    {
      return null;
    }
    for (String pattern : TIME_PATTERNS)
    {
      try
      {
        LocalTime time = LocalTime.parse(text, formatter(pattern, style));
        return new DateFormatter(time.atDate(LocalDate.of(1970, 1, 1)).atZone(zone).toInstant(), zone);
      }
      catch (DateTimeParseException e)
      {
      }
    }
    return null;
  }

  private static DateTimeFormatter formatter(String pattern, ResolverStyle style)
  {
    return DateTimeFormatter.ofPattern(pattern).withResolverStyle(style);
  }

  /**
   * Sets the value to the given number of milliseconds since 1970-01-01 00:00:00 UTC.
   */
  public void setTime(long millis)
  {
    this.time = Instant.ofEpochMilli(millis);
  }

  /**
   * @return the number of milliseconds since 1970-01-01 00:00:00 UTC
   */
  public long getMillis()
  {
    return time.toEpochMilli();
  }

  /**
   * @return the hour of the day (0-23), in the value's time zone
   */
  public int getHour()
  {
    return time.atZone(zone).getHour();
  }

  public int getMinute()
  {
    return time.atZone(zone).getMinute();
  }

  public int getSecond()
  {
    return time.atZone(zone).getSecond();
  }

  public int getMillisecond()
  {
    return time.atZone(zone).getNano() / 1000000;
  }

  /**
   * @param pattern a java.time.format.DateTimeFormatter pattern, such as "yyyy-MM-dd HH:mm:ss"
   *                (blank: yyyy-MM-dd HH:mm:ss)
   * @return the value written in the pattern, in the value's time zone
   */
  public String format(String pattern)
  {
    return DateTimeFormatter.ofPattern(StringUtils.isBlank(pattern) ? DEFAULT_PATTERN : pattern).format(time.atZone(zone));
  }

  /**
   * @return the date written in the pattern, in UTC (the patterns that name no zone end in a
   *         literal 'Z')
   */
  public static String format(Date date, String pattern)
  {
    return new DateFormatter(date.toInstant(), ZoneOffset.UTC).format(pattern);
  }

  /**
   * @return -1, 0 or 1 as this value is before, at or after the other
   */
  @Override
  public int compareTo(DateFormatter other)
  {
    return Integer.signum(time.compareTo(other.time));
  }

  /**
   * @param other the value to subtract
   * @param unit the unit of the result, an ordinal of java.time.temporal.ChronoUnit (2 milliseconds, 3 seconds, ...)
   * @return this value minus the other, in whole units
   */
  public long difference(DateFormatter other, int unit)
  {
    return ChronoUnit.values()[unit].between(other.time, time);
  }
}
