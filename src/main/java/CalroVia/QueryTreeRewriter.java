package CalroVia;

/**
 * The base of the rewriters of a statement's condition tree (CaseExpressionRewriter,
 * OrExpressionOptimizer, ColumnExclusionRewriter, NullSafeRewriter): apply replaces the WHERE
 * clause with its rewritten tree, each condition rewritten after its operands.
 */
public abstract class QueryTreeRewriter
{
  /**
   * The clause being rewritten.
   */
  protected QueryClause clause;

  /**
   * Rewrites the WHERE clause of the query's statement and puts the result in its place.
   */
  public void apply(QueryObject query) throws Exception
  {
    SqlStatement statement = query.getStatement();
    if (statement.getWhereClause() != null)
    {
      clause = QueryClause.CRITERIA;
      statement.setWhereClause(rewriteNode(statement.getWhereClause()));
    }
  }

  /**
   * Rewrites a node of the tree: a condition through rewriteExpression; other nodes stay.
   * @return the node to put in its place, or null to drop it
   */
  protected QueryResultSet rewriteNode(QueryResultSet node) throws Exception
  {
    return node instanceof SearchCondition ? rewriteExpression((SearchCondition) node) : node;
  }

  /**
   * Rewrites the operands of an AND, OR or NOT (an operand rewritten to null drops out), then
   * the condition itself through rewriteCondition.
   */
  protected SearchCondition rewriteExpression(SearchCondition expression) throws Exception
  {
    SearchCondition result = expression;
    if (expression instanceof CompoundCondition)
    {
      CompoundCondition compound = (CompoundCondition) expression;
      QueryResultSet left = rewriteNode(compound.getLeft());
      QueryResultSet right = rewriteNode(compound.getRight());
      if (left == null || right == null)
      {
        return left == null ? (SearchCondition) right : (SearchCondition) left;
      }
      if (left != compound.getLeft() || right != compound.getRight())
      {
        result = new CompoundCondition(left, compound.getOperator(), right);
      }
    }
    else if (expression instanceof NotCondition)
    {
      QueryResultSet operand = rewriteNode(((NotCondition) expression).getOperand());
      if (operand == null)
      {
        return null;
      }
      if (operand != ((NotCondition) expression).getOperand())
      {
        result = new NotCondition(operand);
      }
    }
    return rewriteCondition(result);
  }

  /**
   * The rewriter's own change of a condition whose operands are rewritten.
   */
  protected SearchCondition rewriteCondition(SearchCondition condition) throws Exception
  {
    return condition;
  }

  /**
   * The hook for the value of a constant operand (PseudoColumnMarker); the base takes nothing from it.
   */
  protected void visitValue(Object value) throws Exception
  {
  }
}
