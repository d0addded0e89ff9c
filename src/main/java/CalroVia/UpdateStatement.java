package CalroVia;

/**
 * An UPDATE statement: the table, the columns it sets (each with its new value) and the WHERE
 * clause of the rows it changes.
 */
public class UpdateStatement extends SqlStatement
{
  public UpdateStatement(String source)
  {
    super(source);
  }
}
