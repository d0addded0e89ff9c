package CalroVia;

/**
 * One JOIN of a query: the joined table and the ON condition.
 */
public class JoinPair
{
  private final FieldDefinition sourceField;
  private final QueryResultSet targetField;

  public JoinPair(FieldDefinition sourceField, QueryResultSet targetField)
  {
    this.sourceField = sourceField;
    this.targetField = targetField;
  }

  /**
   * @return the joined table
   */
  public FieldDefinition getSourceField()
  {
    return sourceField;
  }

  /**
   * @return the ON condition of the join
   */
  public QueryResultSet getTargetField()
  {
    return targetField;
  }
}
