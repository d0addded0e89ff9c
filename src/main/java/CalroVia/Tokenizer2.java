package CalroVia;

import java.util.StringTokenizer;

/**
 * Splits a text at any of a set of delimiter characters, with or without the delimiters as
 * tokens of their own. (Tokenizer reads the names and symbols of a key list.)
 */
class Tokenizer2
{
  private String text = "";
  private String delimiters = " ";
  private boolean returnDelimiters = false;
  private StringTokenizer tokens;

  public void setInput(String text, String delimiters)
  {
    this.text = text;
    this.delimiters = delimiters;
    tokens = null;
  }

  public void setReturnDelimiters(boolean returnDelimiters)
  {
    this.returnDelimiters = returnDelimiters;
    tokens = null;
  }

  public boolean hasMoreTokens()
  {
    return tokens().hasMoreTokens();
  }

  public String nextToken()
  {
    return tokens().nextToken();
  }

  private StringTokenizer tokens()
  {
    if (tokens == null) {
      tokens = new StringTokenizer(text, delimiters, returnDelimiters);
    }
    return tokens;
  }
}
