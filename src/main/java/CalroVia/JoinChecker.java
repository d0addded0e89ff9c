package CalroVia;

/**
 * Tells whether a statement joins tables.
 */
public class JoinChecker
{
  public static boolean check(SqlStatement statement)
  {
    return statement instanceof JoinQuery && !((JoinQuery) statement).getJoinPairs().isEmpty();
  }
}
