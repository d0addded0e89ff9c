package CalroVia;

/**
 * The operator of a CompoundCondition.
 */
public enum LogicalOperator
{
  And,
  Or,
  Unknown
}
