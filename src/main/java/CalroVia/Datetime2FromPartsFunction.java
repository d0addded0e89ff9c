/*
 * Implements a DATETIME2FROMPARTS function that renders a date and time as text. getDescription
 * returns markup listing eight required integer inputs. evaluate parses exactly eight string
 * arguments in that same order and formats the first six through DateFormatter as "yyyy-MM-dd
 * HH:mm:ss". It then appends the fractions value, padded or cut to the requested precision.
 */
package CalroVia;

/**
 * DATETIME2FROMPARTS(year, month, day, hour, minute, seconds, fractions, precision)
 * Returns a datetime2 value for the specified date and time, with the specified precision.
 *
 */
public class Datetime2FromPartsFunction
  extends
    AbstractFunction
  implements
    FunctionInfo {

  public Datetime2FromPartsFunction() {
    super();
  }

  /**  Function signature. */
  @Override
  public String getDescription() {
    // The input order declared here must match the argument indexes evaluate reads, from year at 0
    // to precision at 7.
    return "<rsb:info title='DATETIME2FROMPARTS(integer_year, integer_month, integer_day, " +
           "integer_hour, integer_minute, integer_seconds, integer_fractions, integer_precision)' " +
           "desc='Returns the datetime value for the specified year, month, and day.'>" +
           "<ns prefix=SqlDate " +
           "        name=http://www.formatters.example/formatters/string />" +
           "<input name='year' desc='The integer expression specifying the year.' " +
           "req=true/>" +
           "<input name='month' desc='The integer expression specifying the month.' " +
           "req=true/>" +
           "<input name='day' desc='The integer expression specifying the day.' " +
           "req=true/>" +
           "<input name='hour' desc='The integer expression specifying the hour.' " +
           "req=true/>" +
           "<input name='minute' desc='The integer expression specifying the minute.' " +
           "req=true/>" +
           "<input name='seconds' desc='The integer expression specifying the seconds.' " +
           "req=true/>" +
           "<input name='fractions' desc='The integer expression specifying the fractions of the second.' " +
           "req=true/>" +
           "<input name='precision' desc='The integer expression specifying the precision of the fraction.' " +
           "req=true/>" +
           "<output desc='The datetime value for the specified date and time and with the specified precision.' " +
           "xs:type='datetime'/>" +
           "</rsb:info>";
  }

  @Override
  public String evaluate(String[] args)
    throws
      ServiceException {

    // Too few or too many arguments fail here, before any parsing.
    if (args.length != 8) {
      throw ErrorFactory.newError( StringUtils.getName( this ), "Eight parameters are required." );
    }

    int year = 0;
    // Each part is parsed in its own try so the error names the bad part; any parse failure, blank
    // or out-of-int-range text included, becomes the part's error. No range check is made here, so
    // a month of 13 or a negative day passes this step.
    try {
      year = Integer.parseInt(args[0]);
    } catch (Exception eE) {
      throw ErrorFactory.newError( StringUtils.getName( this ), "Year is not a valid value.");
    }

    int month = 0;
    try {
      month = Integer.parseInt(args[1]);
    } catch (Exception eE) {
      throw ErrorFactory.newError( StringUtils.getName( this ), "Month is not a valid value.");
    }

    int day = 0;
    try {
      day = Integer.parseInt(args[2]);
    } catch (Exception eE) {
      throw ErrorFactory.newError( StringUtils.getName( this ), "Day is not a valid value.");
    }

    int hour = 0;
    try {
      hour = Integer.parseInt(args[3]);
    } catch (Exception eE) {
      throw ErrorFactory.newError( StringUtils.getName( this ), "Hour is not a valid value.");
    }

    int minute = 0;
    try {
      minute = Integer.parseInt(args[4]);
    } catch (Exception eE) {
      throw ErrorFactory.newError( StringUtils.getName( this ), "Minutes is not a valid value.");
    }

    int seconds = 0;
    try {
      seconds = Integer.parseInt(args[5]);
    } catch (Exception eE) {
      throw ErrorFactory.newError( StringUtils.getName( this ), "Seconds is not a valid value.");
    }

    int fractions = 0;
    try {
      fractions = Integer.parseInt(args[6]);
    } catch (Exception eE) {
      throw ErrorFactory.newError( StringUtils.getName( this ), "Fraction is not valid.");
    }

    int precision= 0;
    try {
      precision = Integer.parseInt(args[7]);
    } catch (Exception eE) {
      throw ErrorFactory.newError( StringUtils.getName( this ), "Precision parameter is not valid.");
    }

    // Only the six date and time parts reach the formatter; fractions and precision are handled as
    // text below.
    DateFormatter df = new DateFormatter(year, month, day, hour, minute, seconds);
    String s   = df.format("yyyy-MM-dd HH:mm:ss");
    // The fraction starts as its plain decimal digits, so a fractions value of 5 starts as "5".
    String sFr = fractions + "";
    // Pad or cut the fraction digits to the requested precision.
    if (precision > sFr.length()) {
      // When precision exceeds the digit count, zeros are prepended: fractions 5 with precision 3
      // gives "005" and a suffix of ".005".
      int i=precision - sFr.length();
      while (i > 0) {
        sFr = "0" + sFr;
        i--;
      }
    } else if(precision <= 0) {
      // A precision of zero or less drops the fraction entirely.
      sFr = "";
    } else {
      // Reached when 0 < precision <= digit count, so the leading digits are kept: fractions 12345
      // with precision 2 gives "12", and equal lengths leave the digits unchanged.
      sFr = sFr.substring(0, precision);
    }
    // The dot is added only when fraction digits remain.
    if (sFr.length() > 0) {
      s += "." + sFr;
    }
    return s;
  }
}
