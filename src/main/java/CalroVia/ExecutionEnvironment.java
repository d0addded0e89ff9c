package CalroVia;

/**
 * Where a StatementExecutor runs.
 */
interface ExecutionEnvironment
{
}
