/*
 * Formatter that counts non-overlapping occurrences of its first parameter in the attribute value;
 * getDescription supplies the usage metadata.
 */
package CalroVia;

/**
 * Count the number of occurrences of the string in the given parameter.
 */
public class CountSubstringFunction extends AttributeFormatter implements FunctionInfo
{
  @Override
  public String getDescription()
  {
    return "<rsb:info title='[rss:attr | count(substring)]' desc='Returns the number of occurrences in the attribute value of a substring specified by the first parameter.'>" + 
           "<ns prefix=String         name=http://www.vendor.example/formatters/string />" + 
           "<input name='substring' desc='The substring to search for in the attribute value.' required='true' />" +
           "<output desc='The number of occurrences of the substring.'/>" +
           "</rsb:info>";
  }

  @Override
  public String formatValue(String v, String[] params) throws ServiceException
  {
    if (params.length < 1)
      throw new ServiceException(StringUtils.getName(this), "You must set at least one parameter.");

    String s = params[0];

    int count = 0;
    int p = 0;
    // The search resumes just past each match, so "aaaa" with "aa" finds positions 0 and 2 and
    // gives 2. A null or empty substring gives 0 and prevents an endless loop.
    while (!StringUtils.isNullOrEmpty(s) && ((p = v.indexOf(s, p)) != -1))
    {
      count++;
      p += s.length();
    }

    return StringUtils.valueOf(count);
  }
}
