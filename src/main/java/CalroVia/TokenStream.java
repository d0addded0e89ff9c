package CalroVia;

/**
 * Reads the tokens of a SQL text one at a time, for the dialects' parsers: words and quoted names
 * ("", [] or ``; a doubled closing quote is one quote), strings in '' (a doubled quote is one quote), numbers and symbols. At the end it
 * gives a token of type Null with empty text. The position is the offset in the text where the
 * next token is read; setting it skips text the caller has read itself.
 */
public class TokenStream
{
  private final String sql;
  private int position;

  public TokenStream(String sql)
  {
    this.sql = sql == null ? "" : sql;
  }

  public String getSql()
  {
    return sql;
  }

  public int getPosition()
  {
    return position;
  }

  public void setPosition(int position)
  {
    this.position = position;
  }

  public boolean atEnd() throws ServiceException
  {
    return peek().type == TokenType.Null;
  }

  /**
   * @return the next token, left in place
   */
  public Token peek() throws ServiceException
  {
    int start = position;
    Token token = next();
    position = start;
    return token;
  }

  /**
   * @return the next count tokens, left in place
   */
  public Token[] peekTokens(int count) throws ServiceException
  {
    int start = position;
    Token[] tokens = new Token[count];
    for (int i = 0; i < count; i++)
    {
      tokens[i] = next();
    }
    position = start;
    return tokens;
  }

  /**
   * Takes the next token, which must be the word or symbol.
   */
  public Token expect(String text) throws ServiceException
  {
    Token token = next();
    if (token.type == TokenType.StringLiteral || token.quoted || !token.matches(text))
    {
      throw error(ErrorFactory.format("Expected {0} but found ''{1}''.", text, token.text));
    }
    return token;
  }

  /**
   * @return the error of a statement that does not parse, at the current position
   */
  public ServiceException error(String message)
  {
    return ErrorFactory.statementError("{0} (at position {1})", message, position + 1);
  }

  public Token next() throws ServiceException
  {
    int n = sql.length();
    while (position < n && Character.isWhitespace(sql.charAt(position)))
    {
      position++;
    }
    if (position >= n)
    {
      return new Token(TokenType.Null, "", null, null);
    }
    int start = position;
    char c = sql.charAt(position);
    if (c == '\'')
    {
      StringBuilder text = new StringBuilder();
      position++;
      while (true)
      {
        if (position >= n)
        {
          throw error(ErrorFactory.format("The string that starts at position {0} is not closed.", start + 1));
        }
        if (sql.charAt(position) == '\'')
        {
          if (position + 1 < n && sql.charAt(position + 1) == '\'')
          {
            text.append('\'');
            position += 2;
            continue;
          }
          position++;
          return new Token(TokenType.StringLiteral, text.toString(), null, null);
        }
        text.append(sql.charAt(position++));
      }
    }
    if (c == '"' || c == '[' || c == '`')
    {
      char close = c == '[' ? ']' : c;
      StringBuilder text = new StringBuilder();
      position++;
      while (position >= n || sql.charAt(position) != close || position + 1 < n && sql.charAt(position + 1) == close)
      {
        if (position >= n)
        {
          throw error(ErrorFactory.format("The name that starts at position {0} is not closed.", start + 1));
        }
        // a doubled closing quote is one quote of the name
        position += sql.charAt(position) == close ? 1 : 0;
        text.append(sql.charAt(position++));
      }
      position++;
      return new Token(TokenType.Identifier, text.toString(), String.valueOf(c), String.valueOf(close));
    }
    if (Character.isDigit(c))
    {
      while (position < n && (Character.isDigit(sql.charAt(position)) || sql.charAt(position) == '.'))
      {
        position++;
      }
      return new Token(TokenType.Number, sql.substring(start, position), null, null);
    }
    if (Character.isLetter(c) || c == '_' || c == '@')
    {
      while (position < n && (Character.isLetterOrDigit(sql.charAt(position)) || "_@$".indexOf(sql.charAt(position)) >= 0))
      {
        position++;
      }
      return new Token(TokenType.Identifier, sql.substring(start, position), null, null);
    }
    position++;
    return new Token(TokenType.Symbol, String.valueOf(c), null, null);
  }
}
