package CalroVia;

/**
 * How a database writes names and parameters in SQL: the format that quotes a name ("%s" inside
 * the quotes) and the parameter marker. The flags are the dialect's settings as the data accesses
 * give them.
 */
public class SqlDialect
{
  public static final SqlDialect DEFAULT = new SqlDialect("\"%s\"", "?");

  private final String quoteFormat;
  private final String parameterMarker;
  private final boolean[] flags;

  public SqlDialect(String quoteFormat, String parameterMarker, boolean... flags)
  {
    this.quoteFormat = quoteFormat;
    this.parameterMarker = parameterMarker;
    this.flags = flags;
  }

  /**
   * @return the name inside the dialect's quotes
   */
  public String quoteIdentifier(String name)
  {
    return String.format(quoteFormat, name);
  }

  /**
   * @return the closing quote of a name ("" where names are not quoted)
   */
  public String getQuoteEnd()
  {
    return quoteFormat.substring(quoteFormat.indexOf("%s") + 2);
  }
}
