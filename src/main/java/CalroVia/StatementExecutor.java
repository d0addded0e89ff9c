package CalroVia;

/**
 * Runs a compiled statement: the environment it runs in, its compile context and its mode.
 */
class StatementExecutor
{
  private final ExecutionEnvironment environment;
  private final CompileContext context;
  private final boolean mode;

  StatementExecutor(ExecutionEnvironment environment, CompileContext context, boolean mode)
  {
    this.environment = environment;
    this.context = context;
    this.mode = mode;
  }

  public ExecutionEnvironment getEnvironment()
  {
    return environment;
  }

  public CompileContext getContext()
  {
    return context;
  }

  public boolean getMode()
  {
    return mode;
  }
}
