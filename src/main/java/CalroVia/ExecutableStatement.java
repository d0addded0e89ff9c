package CalroVia;

/**
 * A statement that runs: compiled in a CompileContext, writing to an OutputSink, run by the
 * StatementExecutor it creates. (The StatementBase of ValuesStatement is a statement node of the
 * query tree, another meaning of that name.)
 */
abstract class ExecutableStatement
{
  protected final CompileContext transaction;
  protected final OutputSink output;

  protected ExecutableStatement(CompileContext transaction, OutputSink output)
  {
    this.transaction = transaction;
    this.output = output;
  }

  /**
   * @return the executor of the statement in the environment and compile context
   */
  protected StatementExecutor createExecutor(ExecutionEnvironment environment, CompileContext context, boolean mode) throws Exception
  {
    return new StatementExecutor(environment, context, mode);
  }
}
