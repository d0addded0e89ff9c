package CalroVia;

/**
 * A rule that rewrites one kind of expression (CharacterLengthFunction).
 */
interface RewriteRule
{
  /**
   * @return true if the rule rewrites the expression
   */
  boolean matches(ColumnReference expr);

  /**
   * @return the expression to put in the place of the given one
   */
  QueryResultSet rewrite(ColumnReference expr) throws Exception;
}
