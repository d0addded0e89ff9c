package CalroVia;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Holds a date and the time zone used to format it. The no-argument constructor leaves both fields
 * null; now() returns a filled instance.
 */
public class CurrentDate extends DateFormatter
{
	private Date date;
	private TimeZone timeZone;

	/**
	 * Constructor
	 */
	public CurrentDate()
	{
		super();
	}

	/**
	 * Constructor
	 * 
	 * @param now date value
	 */
	public CurrentDate(Date now)
	{
		this.date = now;
		this.timeZone = TimeZone.getTimeZone("UTC");
	}

	/**
	 * Constructor
	 * 
	 * @param date
	 * @param timeZone time-zone used when formatting the value
	 */
	public CurrentDate(Date date, TimeZone timeZone)
	{
		this.date = date;
		this.timeZone = timeZone;
	}

	/**
	 * Return a {@code Datetime} based on the current system time
	 * 
	 * @return new current date-time
	 */
	public static DateFormatter now()
	{
		return new CurrentDate().current();
	}

	@Override
	public DateFormatter current()
	{
		return fromDate(null);
	}

	/**
	 * Create the current date in UTC
	 * 
	 * @param value which is ignored
	 */
	public CurrentDate fromDate(Object value)
	{
		// The argument is not used. Each call reads the clock again, so two calls give different
		// instants.
		final TimeZone UTC_TIME_ZONE = TimeZone.getTimeZone("UTC");
		long currentTime = new Date().getTime();

		return new CurrentDate(new Date(currentTime), UTC_TIME_ZONE);
	}

	@Override
	public String format(String pattern)
	{
		SimpleDateFormat formatter;
		String text;

		// format the source value in the nominated time-zone
		formatter = new SimpleDateFormat(pattern);
		formatter.setTimeZone(timeZone);
		text = formatter.format(date);

		return text;
	}

}
