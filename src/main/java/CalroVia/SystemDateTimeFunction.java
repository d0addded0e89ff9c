package CalroVia;

public class SystemDateTimeFunction extends AttributeFormatter implements FunctionInfo {

  /**
  * Gets SystemDateTimeFunction XML-based function documentation.
  */
  @Override
  public String getDescription() {
    StringBuilder builder = new StringBuilder("");
    
    builder.append("<rsb:info title='[rss:attr | ");
    // The lowercased name of this instance becomes the function name in the title, e.g. "[rss:attr
    // | name([outputformat])]".
    builder.append(StringUtils.getName(this).toLowerCase());
    builder.append("([outputformat])]' desc='Returns the current system date and time in the format specified by the parameter if one was provided.'>");
    builder.append("<ns prefix='Date'           name=http://www.rssbus.com/formatters/date />");
    // The declared default for outputformat is a single space.
    builder.append("<input name='outputformat' desc='The optional format specifier. Valid specifiers include d (short date pattern), D (long date pattern), f (long date/short time pattern), F (long date/time pattern), g (general short date/time pattern), G (general short date/long time pattern), r or R (RFC1123 pattern), s (sortable date/time pattern), t (short time pattern), T long time pattern), file (Windows file time), MM/dd/yy, etc.' default=' ' /><output desc='The current system date formatted as specified.'/></rsb:info>");

    return builder.toString();
  }

  /**
  * Gets the current system date, optionally formatted based on the first input argument if specified.
  * @param attributeName The attribute being formatted.
  * @param args The optional format for the system date and time.
  */
  @Override
  public String formatValue(String attributeName, String[] args) throws ServiceException {

    // Only the first argument is read as the format specifier; any further arguments are ignored.
    // A null or empty array passes null, so no specifier is given.
    return DateFormatter.now().format(((args != null) && (args.length > 0)) ? args[0] : null);
  }
}
