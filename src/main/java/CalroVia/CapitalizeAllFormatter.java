/*
 * Attribute formatter that uppercases the first letter after each space, period, double quote, CR
 * or LF, and describes itself through an info markup string.
 */
package CalroVia;

public class CapitalizeAllFormatter extends AttributeFormatter implements FunctionInfo {

  @Override
  public String getDescription() {
    return "<rsb:info title='[rss:attr | capitalizeall()]' desc='Returns the original attribute value with the first character of all words capitalized.'>" + 
             "<ns prefix=String         name=http://www.company.example/formatters/string />" +
             "<output desc='The attribute value with the first letter of all words capitalized.'/>" +
           "</rsb:info>";
  }

  @Override
  public String formatValue(String input, String[] args) throws ServiceException {
    // Null or empty input gives an empty string rather than null.
    if (StringUtils.isNullOrEmpty(input)) return "";


    StringBuffer result = new StringBuffer();

    char[] chars = input.toCharArray();
    boolean shouldCapitalize = true;

    for (int i = 0; i < chars.length; i++) {
      char c = chars[i];
      // Only a letter clears the flag, so leading digits or punctuation pass through and the next
      // letter is capitalized: "(ab cd" becomes "(Ab Cd" and "1st" becomes "1St".
      if (shouldCapitalize && Character.isLetter(c)) {
        result.append(Character.toUpperCase(c));
        shouldCapitalize = false;
      } else {
        result.append(c);
      }

      // The check runs after appending, so the separator itself is copied unchanged and only later
      // characters are affected.
      if (c == ' ' || c == '.' || c == '"' || c == '\r' || c == '\n') {
        shouldCapitalize = true;
      }
    }

    return result.toString();
  }
}
