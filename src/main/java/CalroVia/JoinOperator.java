package CalroVia;

import java.util.List;

/**
 * A plan node that joins its input (the left rows) with the right rows of a join statement
 * (FullOuterJoinOperator); the errors of the run go to the context.
 */
public abstract class JoinOperator
{
  protected final JoinType type;
  protected final RowSource input;
  protected final List<Exception> context;

  protected JoinOperator(JoinType type, RowSource input, List<Exception> context)
  {
    this.type = type;
    this.input = input;
    this.context = context;
  }

  public abstract void execute(Statement2 stmt, ExecutionControl cntl);

  protected abstract boolean accepts(Statement2 stmt);

  /**
   * @return true if the statement is a join of this operator's kind
   */
  protected boolean canExecute(Statement2 stmt)
  {
    return stmt.getJoinType() == type;
  }
}
