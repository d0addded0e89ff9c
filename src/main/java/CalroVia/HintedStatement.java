package CalroVia;

/**
 * Subclasses set a hint, and createExecutor hands it to the compile context before building the
 * executor.
 */
abstract class HintedStatement extends ExecutableStatement
{
	/**
	 * Statement where a hint is passed to the compile context
	 * before requesting an execution context
	 * 
	 * @param transaction
	 * @param output
	 */
	protected HintedStatement(CompileContext transaction, OutputSink output)
	{
		super(transaction, output);
	}

	/**
	 * Statement hint to be passed to compiler before requesting execution context
	 */
	private StatementHint hint = null;

	/**
	 * Allow sub-classes to set the optional hint
	 * 
	 * @param hint
	 */
	protected void setHint(StatementHint hint)
	{
		this.hint = hint;
	}

	/**
	 * Pass the optional hint to the context before creating the executor.
	 */
	@Override
	protected StatementExecutor createExecutor(ExecutionEnvironment environment, CompileContext context, boolean mode) throws Exception
	{
		// This runs even when no hint was set, so null is passed on in that case. It must come
		// before the executor is constructed.
		context.setHint(hint);

		return new StatementExecutor(environment, context, mode);
	}
}
