package CalroVia;

/**
 * An INSERT statement: the table and the columns it sets (each with its value).
 */
public class InsertStatement extends SqlStatement
{
  public InsertStatement(String source)
  {
    super(source);
  }
}
