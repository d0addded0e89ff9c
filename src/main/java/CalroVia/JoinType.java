package CalroVia;

/**
 * The kind of a join the engine runs (JoinOperator).
 */
public enum JoinType
{
  FullOuterJoin
}
