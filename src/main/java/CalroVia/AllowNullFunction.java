/*
 * Formatter that returns the attribute value unchanged, so a missing value stays null, and that
 * describes itself to callers with an rsb:info markup string assembled in getDescription.
 */
package CalroVia;

public class AllowNullFunction extends AttributeFormatter implements FunctionInfo {

  /**
   * Generates the formatter description.
   *
   * @return a string representing the formatter description.
   */
  @Override
  public String getDescription() {
    StringBuilder ret = new StringBuilder();
    ret.append("<rsb:info title='[rss:attr | allownull()]' desc='Returns NULL if the attribute does not exist or the value if it does.'>");
    ret.append("<ns prefix=String ");
    ret.append("        name=http://www.formatters.example/formatters/string ");
    ret.append("/>");
    ret.append("<output desc='Returns NULL if the attribute does not exist or the value if it does.'/>");
    ret.append("</rsb:info>");

    return ret.toString();
  }


  @Override
  public String formatValue(String value, String[] args) throws ServiceException {
    // Null input gives null output; any other value, including an empty string, is returned as is,
    // and args are ignored.
    if (value == null) {
      return null;
    }
    return value;
  }

}
