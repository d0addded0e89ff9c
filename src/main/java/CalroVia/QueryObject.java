package CalroVia;

/**
 * A SQL statement as given and as parsed: its text, its kind and its statement tree.
 */
public class QueryObject
{
  private final String text;
  private final SqlStatement statement;
  private final QueryType type;

  public QueryObject(String text, SqlStatement statement, QueryType type)
  {
    this.text = text;
    this.statement = statement;
    this.type = type;
  }

  public String getText()
  {
    return text;
  }

  public SqlStatement getStatement()
  {
    return statement;
  }

  public QueryType getType()
  {
    return type;
  }

  /**
   * The errors met reading the text (null: none). SqlParser refuses a text with an error, so a
   * QueryObject holds a parsed statement, or a text left unparsed on purpose (no statement, no
   * errors).
   */
  public java.util.Vector getErrors()
  {
    return null;
  }
}
