package CalroVia;

/**
 * What parsing a constraint needs: the dialect that reads its names.
 */
public class ConstraintContext
{
  private final SqlVisitor dialect;

  public ConstraintContext(SqlVisitor dialect)
  {
    this.dialect = dialect;
  }

  public SqlVisitor getDialect()
  {
    return dialect;
  }
}
