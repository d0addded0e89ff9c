/*
 * Parses text into a BigDecimal, trying BigDecimal's own syntax first and the default-locale
 * NumberFormat second, and formats values back to text through StringUtils.
 */
package CalroVia;

import java.math.BigDecimal;
import java.text.NumberFormat;

class BigDecimalParser {
  public static BigDecimal parseBigDecimal(String toParse, BigDecimal defaultValue) throws ServiceException {
    BigDecimal result = defaultValue;
    // Null or empty input returns defaultValue as given, so the result can be null.
    if (StringUtils.isNullOrEmpty(toParse)) return result;


    try {
      result = new BigDecimal(toParse);
    } catch (Exception ex) {
      // The fallback accepts locale forms such as grouping separators, e.g. "1,234.5" in an
      // English locale gives 1234.5. If it also fails, ValueParseException is thrown.
      try {
        Number num = NumberFormat.getInstance().parse(toParse);
        result = new BigDecimal(num.toString());
      } catch (Exception ex2) {
        throw new ValueParseException("Error parsing BigDecimal value [" + toParse + "].");
      }
    }


    return result;
  }


  public static String formatBigDecimal(BigDecimal toFormat) {
    return StringUtils.formatDecimal(toFormat);
  }


}
