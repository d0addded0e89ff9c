package CalroVia;

/**
 * A DELETE statement: the table and the WHERE clause of the rows it removes.
 */
public class DeleteStatement extends SqlStatement
{
  public DeleteStatement(String source)
  {
    super(source);
  }
}
