package CalroVia;

/**
 * The clause of a statement a rewriter is in (QueryTreeRewriter.clause).
 */
public enum QueryClause
{
  CRITERIA
}
