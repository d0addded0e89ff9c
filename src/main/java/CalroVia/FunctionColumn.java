package CalroVia;

/**
 * A select-list column computed by a function call: it builds the expression of its value for a
 * column definition, then evaluates it on each row into its slot of the select target.
 */
abstract class FunctionColumn extends ColumnBase
{
  protected final FunctionCall function;
  protected final SelectTarget into;
  protected final String name;
  protected final LabelSet labels;
  protected final PathExpression explicitPath;

  protected FunctionColumn(FunctionCall function, SelectTarget into, String name, LabelSet labels, PathExpression explicitPath)
  {
    this.function = function;
    this.into = into;
    this.name = name;
    this.labels = labels;
    this.explicitPath = explicitPath;
  }

  protected abstract QueryResultSet buildExpression(EvalContext context, ColumnDefinition2 definition) throws Exception;

  protected abstract QueryResultSet evaluate(EvalContext context, ColumnDefinition2 definition) throws Exception;

  /**
   * @return the slot of the evaluation context the column's value goes in
   */
  protected int getSlotIndex()
  {
    return into.getSlotIndex();
  }
}
