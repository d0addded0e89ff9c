package CalroVia;

/**
 * The base of the rules that rewrite a function call into another (CharacterLengthFunction).
 */
abstract class FunctionRewriteRule
{
  /**
   * @return true if the expression is a call of the named function (case does not matter)
   */
  protected boolean isFunction(String name, ColumnReference expr)
  {
    return expr instanceof FunctionCall && name.equalsIgnoreCase(expr.getName());
  }

  /**
   * @return a call of the named function with the arguments, under the alias of the call it replaces
   */
  protected FunctionCall replaceFunction(String name, ColumnList<QueryResultSet> arguments, FunctionCall call)
  {
    FunctionCall replacement = new FunctionCall(name, arguments);
    replacement.setAlias(call.getAlias());
    return replacement;
  }
}
