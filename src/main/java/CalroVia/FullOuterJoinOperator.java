/*
 * Full outer join operator: execute runs a new JoinExecutor over the inherited context and input,
 * and acceptance defers to canExecute.
 */
package CalroVia;

import java.util.List;

public final class FullOuterJoinOperator extends JoinOperator {
    public FullOuterJoinOperator(RowSource rset, List<Exception> ex) {
        super(JoinType.FullOuterJoin, rset, ex);
    }

    @Override
    public void execute(Statement2 stmt, ExecutionControl cntl) {
        new JoinExecutor(null, this.context).execute(stmt, this.input, cntl);
    }

    @Override
    protected boolean accepts(Statement2 stmt) {
        return canExecute(stmt);
    }
}
