/*
 * Runs an execute request against a statement previously stored in the shared StatementCache,
 * found by the request's statement name, and returns an ExecutionResult over this session and
 * transport.
 */
package CalroVia;

final class CachedPrepareExecutor extends PreparedCommandBase {
    private final StatementCache statementCache;

    public CachedPrepareExecutor(SessionContext sessionContext, MySqlSession transport, StatementCache statementCache) {
        super(sessionContext, transport);
        this.statementCache = statementCache;
    }

    @Override
    public Result execute(ExecuteRequest request) throws Exception {
        logger.log(2, session.getId(), ExecuteRequest.commandName(request.getCommand()) + " " + request.getStatementName());
        ServerPreparedStatement parsed = statementCache.find(request.getStatementName());
        if (parsed == null) {
            throw ErrorFactory2.create(new ErrorInfo(Messages.format("No prepared SQL statement.")));
        }
        // A fresh array sized to the parameter list, all null, so values from an earlier run do
        // not carry over.
        parsed.parameterValues = new Object[parsed.parameters.length];
        return new ExecutionResult(session, transport, false);
    }
}
