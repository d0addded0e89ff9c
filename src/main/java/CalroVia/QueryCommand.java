package CalroVia;

/**
 * Executes the query and returns its result.
 *
 */
public class QueryCommand extends UpdategramBase {
  /**
   * Performs the operation.
   *
   * @return The result of the operation.
   * @exception java.lang.Exception Exception
   */

    @Override
    public QueryResult run()
    throws Exception
    {
    // Create the executor.

    UpdategramExecutor executor = new UpdategramExecutor(connection, getOptions());

    // Prepare the statement.

    statement = executor.prepare(
        new ErrorListener(
            query,
            getMode(),
            null,
            null
        )
    );

    // Execute the statement.

    QueryResult results = executor.execute(
        statement,
        parameters,
        getExecutionMode()
    );

    // Neither the result nor the statement is closed here. The statement stays in the inherited
    // field.
    return results;
    }
}
