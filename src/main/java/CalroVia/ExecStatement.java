package CalroVia;

/**
 * An EXEC statement: the procedure (its source) and the inputs it gets (each a column with its value).
 */
public class ExecStatement extends SqlStatement
{
  public ExecStatement(String source)
  {
    super(source);
  }
}
