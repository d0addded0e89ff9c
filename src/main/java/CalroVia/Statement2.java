package CalroVia;

/**
 * A join the engine runs on two row sources: its kind, the right source, and the columns of the two
 * sides whose equal values match a row of the left source (the operator's input) with a row of the right.
 */
public class Statement2
{
  private final JoinType joinType;
  private final RowSource right;
  private final String leftKey;
  private final String rightKey;

  public Statement2(JoinType joinType, RowSource right, String leftKey, String rightKey)
  {
    this.joinType = joinType;
    this.right = right;
    this.leftKey = leftKey;
    this.rightKey = rightKey;
  }

  public JoinType getJoinType()
  {
    return joinType;
  }

  public RowSource getRight()
  {
    return right;
  }

  public String getLeftKey()
  {
    return leftKey;
  }

  public String getRightKey()
  {
    return rightKey;
  }
}
