/*
 * Compares a numeric attribute value with a numeric parameter and returns one of two strings: the
 * caller's pair, or "true"/"false" by default. Both sides go through BigDecimalParser with zero
 * passed as the fallback value. getDescription states the same contract as an info markup string.
 */
package CalroVia;

import java.math.BigDecimal;

/**
 * Returns true (or the optional second parameter) if the attribute value is greater than the first parameter,
 * false (or the optional third parameter) otherwise
 */
public class GreaterThanFormatter
  extends AttributeFormatter
  implements FunctionInfo
{

  @Override
  public String getDescription()
  {
    return ("<rsb:info title='[rss:attr | " +
            StringUtils.getName(this) +
            "(value[, ifgreater][, ifnotgreater])]' desc='Returns true (or ifgreater) " +
            "if the attribute value is greater than the parameter value, false (or ifnotgreater) otherwise.'>" +
            "<ns prefix=Math             name=http://www.vendor.example/formatters/math />" +
            "<input name='value' desc='The numeric value to compare with the attribute value.' required='true' />" +
            "<input name='ifgreater'    desc='The optional value returned if the attribute value is greater than the parameter value.' default='true'  />" +
            "<input name='ifnotgreater' desc='The optional value returned if the attribute value is not greater than the parameter value.' default='false' />" +
            "<output desc='The string true/false or ifgreater/ifnotgreater as described.'/>" +
            "</rsb:info>");
  }


  @Override
  public String formatValue(String input,
                            String[] params)
    throws ServiceException
  {

    // The comparison value is mandatory, so a null or empty parameter array fails before any
    // parsing.
    if ((params == null) || (params.length < 1))
    {
      throw new ServiceException(
        StringUtils.getName(this),
        "You must set one parameter.");
    }

    // Optional second and third parameters replace the result strings; e.g. params {"5", "big",
    // "small"} with input "10" gives "big".
    String ifGreater = ((params != null) && (params.length > 1) ? params[1] : "true");
    String ifNotGreater = ((params != null) && (params.length > 2) ? params[2] : "false");
    BigDecimal inputValue = BigDecimalParser.parseBigDecimal(
      input,
      BigDecimal.ZERO);

    // BigDecimal.compareTo ignores scale and only a strictly positive result counts, so "2.0"
    // against "2" yields ifNotGreater, as does an equal value.
    return ((inputValue.compareTo(BigDecimalParser.parseBigDecimal(
      params[0],
      BigDecimal.ZERO)) > 0) ? ifGreater : ifNotGreater);
  }
}
