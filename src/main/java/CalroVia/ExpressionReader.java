package CalroVia;

/**
 * Reads the parts of a column expression such as a reference ([table].[field]): names, bare or
 * in brackets, and the symbols between them.
 */
class ExpressionReader
{
  private final String text;
  private int position;

  public ExpressionReader(String text)
  {
    this.text = text;
  }

  /**
   * Reads a name: the text up to the next '.' (or the end), or the text in brackets.
   */
  public String readName() throws ServiceException
  {
    if (accept('['))
    {
      int end = text.indexOf(']', position);
      if (end < 0)
      {
        throw ErrorFactory.statementError("Missing ']' in '{0}'.", text);
      }
      String name = text.substring(position, end);
      position = end + 1;
      return name;
    }
    int start = position;
    while (position < text.length() && text.charAt(position) != '.')
    {
      position++;
    }
    if (start == position)
    {
      throw ErrorFactory.statementError("Expected a name at position {0} of '{1}'.", position, text);
    }
    return text.substring(start, position).trim();
  }

  /**
   * Reads the symbol if it comes next.
   */
  public boolean accept(char symbol)
  {
    if (position < text.length() && text.charAt(position) == symbol)
    {
      position++;
      return true;
    }
    return false;
  }

  public boolean isAtEnd()
  {
    return position >= text.length();
  }
}
