package CalroVia;

/**
 * Readies a name for a dialect's quotes: each closing quote in the name is doubled, so the quoted
 * name reads back as the name.
 */
public class IdentifierQuoter
{
  public static String normalize(String name, SqlDialect dialect)
  {
    String quoteEnd = dialect.getQuoteEnd();
    if (name == null || quoteEnd.length() == 0)
    {
      return name;
    }
    return name.replace(quoteEnd, quoteEnd + quoteEnd);
  }
}
