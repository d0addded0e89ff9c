package CalroVia;

/**
 * A statement that carries another (an extension of the SQL the engine parses) on the same table.
 */
public class WrappedStatement extends SqlStatement
{
  private final SqlStatement inner;

  public WrappedStatement(SqlStatement inner)
  {
    super(inner.getSource());
    this.inner = inner;
  }

  public SqlStatement getInner()
  {
    return inner;
  }

  @Override
  public TableRef getTableRef()
  {
    return inner.getTableRef();
  }
}
