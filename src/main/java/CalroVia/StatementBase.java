package CalroVia;

/**
 * A statement node made of SELECT children (ValuesStatement), with the node it was taken from or
 * lies under.
 */
public abstract class StatementBase extends CompositeNode
{
  private final int kind;
  private SelectStatement parent;

  protected StatementBase(int kind)
  {
    this.kind = kind;
  }

  public int getKind()
  {
    return kind;
  }

  public SelectStatement getParent()
  {
    return parent;
  }

  public void setParent(SelectStatement parent)
  {
    this.parent = parent;
  }

  @Override
  public abstract Object clone();
}
