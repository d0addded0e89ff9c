package CalroVia;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * This class represents an ASN.1 UTCTime value (tag 23). From the year 2050 on the
 * GeneralizedTime form (tag 24) is used instead.
 */
class UtcTimeValue extends BaseCodec
{
  /**
   * The ASN.1 Date value.
   */
  String value = "";

  /**
   * Constructor.
   */
  public UtcTimeValue()
  {
    tag = 23;

    setConstructed(false);
  }

  /**
   * Constructor. Encodes an ASN.1 Date value.
   *
   * @param   value The String representation of the ASN.1 Date.
   */
  public UtcTimeValue(String value)
  {
    tag = 23;
    
    this.value = value;
    
    setConstructed(false);
  }

  

  /**
   * Sets the value to the current date.
   */
  public void refreshValue()
  {
    value = currentUtcTimestamp();

    // 13 characters is yyMMddHHmmss plus Z, for example "491231235959Z". The four-digit-year form
    // has 15 and takes tag 24.
    if (value.length() == 13)
      tag = 23;
    else
      tag = 24;
  }

  /**
   * Returns the current date in UTCTime format with 2-digit year (yy).
   * If the year is 2050 or later then the current date
   * in GeneralizedTime format is returned instead.
   *
   * @return String, the formatted date.
   */
  private static String currentUtcTimestamp()
  {
    String dateStr;
    DateFormat sdf;
    sdf = new SimpleDateFormat("yyMMddHHmmss");
    sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
    String UTCtime = sdf.format(new Date())+"Z";
    sdf = new SimpleDateFormat("yyyyMMddHHmmss");
    sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
    String GenTime = sdf.format(new Date())+"Z";
    // Compare year
    if (GenTime.substring(0,4).compareTo("2050") < 0) {
      // Both strings start with four-digit years, so comparing the strings orders them like the
      // years.
      dateStr = UTCtime;
    } else {
      dateStr = GenTime;
    }
    sdf = null;
    return dateStr;
  }
  
  /**
   * Returns the date with a four digit year and without the trailing Z.
   *
   * @return  String The text representation of the ASN.1 Date.
   */
  public String getDateString()
  {
    String result = "";

    // Tag 23 with any length other than 13, such as a value without seconds, throws.
    if ((tag == 23) && (value.length() == 13))
    {
      // The two-digit year pivots at 50: "49..." becomes 2049 and "50..." becomes 1950.
      int foo = Integer.parseInt(value.substring(0,2));

      if (foo < 50)
        result = "20" + value;
      else
        result = "19" + value;
    }
    else if (tag == 24)
    {
      result = value;
    }
    else
    {
      throw new CodecException("Could not parse the ASN.1 Date.");
    }
    
    if (result.endsWith("Z")) {
    	return ByteArrays.trimEnd(result, new char[] {'Z'});
    } else {
    	return result;
    }
  }

  /**
   * Encodes an ASN.1 Date Value into the specified parameter, pNewValue.
   * 
   * @param pNewValue The writer, which receives the result.
   *
   * @exception CodecException
   */
  @Override
  public void writeTo(PayloadWriter pNewValue) throws CodecException
  {
    pNewValue.write(ByteArrays.toBytes(value), tag);
  }

  @Override
  protected void initialize()
  {
    value = StringUtils.getString(bytes);
    // The tag is taken from the decoded data, so a decoded GeneralizedTime keeps tag 24.
    tag = rawTag;
  }
}
