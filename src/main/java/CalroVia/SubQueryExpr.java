/*
 * Evaluates a sub-query as a leaf expression and caches the converted result. fetch first drops
 * the cache unless the expression is reusable. fetchResult then prepares the session's statement
 * against the nearest enclosing select query, runs it with the runtime's fetch size, checks it
 * with isValidResult and converts it with buildResult. Subclasses supply the cursor, the validity
 * check and the conversion. The row set is closed after conversion unless isShared returns true.
 */
package CalroVia;

import java.util.List;

public abstract class SubQueryExpr extends BaseExpression {
	private Session session;
	private SelectQuery query;
	private ExecutionContext runtime;
	private Expression cachedResult;
	private String alias;
	private boolean reusable;
	private boolean cacheable;
	private SqlStatement subQueryInfo;

	SubQueryExpr(Session session, String alias, ExpressionOwner owner, boolean cacheable, boolean reusable,
			SelectQuery query, ExecutionContext runtime) {
		super(session, owner, alias, alias);
		this.session = session;
		QueryNode junc = query.getEnclosingNode();
		// Walk up to the nearest enclosing select query; a failure stops the walk.
		try {
			while (junc != null && !(junc instanceof SelectQuery)) {
				junc = junc.getParent();
			}
		} catch (Exception ex) {
		}
		// If the walk reached null or an exception stopped it, the select query passed in is used
		// instead.
		this.query = junc instanceof SelectQuery ? (SelectQuery) junc : query;
		this.runtime = runtime;
		this.alias = alias;
		this.reusable = reusable;
		this.cacheable = cacheable;
	}

	protected abstract Cursor createCursor(Session session, String alias, ExpressionOwner owner, boolean cacheable,
			SelectQuery query, ExecutionContext runtime) throws Exception;

	protected abstract boolean isValidResult(RowSet rs) throws Exception;

	protected abstract Expression buildResult(RowSet rs) throws Exception;

	/**
	 * Fallback column statistics owned by the alias, used by computeStatistics and whenever
	 * getStatistics gets null or an exception.
	 */
	private ColumnDefinition2 defaultStatistics(int type, int dataLength) {
		String owner = alias;
		return new ColumnDefinition2(type, "", "", getQualifier(), getQualifier(), owner, owner, dataLength, 0, 2000,
				0, 0, false, false, false, true, true, false, false, null, null, null);
	}

	protected ColumnDefinition2 buildStatistics(int type, ColumnInfo cx) {
		return ColumnDefinition2.fromColumn(type, getQualifier(), getQualifier(), alias, alias, cx);
	}

	protected ColumnDefinition2 computeStatistics(int datatype, int length) throws Exception {
		// The requested length is ignored and 12 is always used; a subclass can override this, for
		// example with buildStatistics.
		return defaultStatistics(datatype, 12);
	}

	protected PreparedQuery executeWith(SelectStatement stmt, PlannerContext plannerContext) throws Exception {
		return query.prepareQuery(runtime.getSessionContext(), new QueryObject(stmt), null, plannerContext);
	}

	/**
	 * A cached result is never recomputed here, so fetchResult reuses it until reset or a
	 * non-reusable fetch clears it.
	 */
	protected boolean shouldRecompute(boolean uncut) {
		return false;
	}

	protected RowSet executeSubQuery(boolean uncut, int fetchSize) throws Exception {
		PreparedQuery errable = createSubQuery();
		// The root statement of the plan is kept so the log line and the error message can show
		// it.
		subQueryInfo = errable.getPlan().getRoot().getStatement();
		QueryLogger.forContext(runtime.getSessionContext()).log(
				"Preparing to execute correlated or scalar sub-query:\n\t" + subQueryInfo, LogLevel.INFO);
		RowSet rs = query.executeQuery(errable, fetchSize, false);
		// A result the subclass rejects raises an error that carries the sub-query's SQL.
		if (!isResultValid(rs)) {
			String sql = CommandContext.current().toSql(subQueryInfo);
			throw ErrorFactory2.create(new ErrorInfo("Sub-query result is wrong or not supported: " + sql));
		}
		return rs;
	}

	protected ExecutionContext getRuntime() {
		return runtime;
	}

	protected Expression fetchResult(boolean uncut) throws Exception {
		if (cachedResult != null && !shouldRecompute(uncut))
			return cachedResult;
		// Clearing first means that a failed execution or conversion leaves no stale result
		// behind.
		cachedResult = null;
		RowSet rs = null;
		try {
			rs = executeSubQuery(uncut, runtime.getFetchSize());
			cachedResult = convertResult(rs);
			return cachedResult;
		} finally {
			// A shared row set is left open; otherwise it is closed whether conversion succeeded
			// or threw.
			if (rs != null && !isShared())
				rs.close();
		}
	}

	public boolean isShared() {
		return false;
	}

	@Override
	public int getRowCount() {
		// -99 is returned while no result is cached, that is, before the first fetch or after
		// reset.
		return cachedResult != null ? cachedResult.getRowCount() : -99;
	}

	@Override
	public boolean isDeterministic() {
		// The expression counts as deterministic when its owner is, or whenever it was built as
		// cacheable.
		return (getOwner() != null && getOwner().isDeterministic()) || cacheable;
	}

	@Override
	public void onRelink(ExpressionNode oldChild, ExpressionNode newChild) {
	}

	@Override
	public List<ExpressionNode> getChildren() {
		return null;
	}

	@Override
	public boolean isLeaf() {
		return true;
	}

	@Override
	public int compareWith(Expression rs, ExecutionContext runtime) {
		try {
			// Two sub-query expressions compare equal only when their ids match; every other case,
			// including an exception from getId, gives -1.
			return (rs instanceof SubQueryExpr && getId() == ((SubQueryExpr) rs).getId()) ? 0 : -1;
		} catch (Exception ex) {
			return -1;
		}
	}

	@Override
	public void reset() throws Exception {
		cachedResult = null;
	}

	@Override
	public void prepare(ExecutionContext runtime) throws Exception {
	}

	@Override
	public Expression fetch(EvalControl ectrl) throws Exception {
		// Without reuse the cache is dropped, so every fetch runs the sub-query again.
		if (!reusable)
			cachedResult = null;
		return fetchResult(false);
	}

	@Override
	public Expression fetchNext(EvalControl ectrl) throws Exception {
		return fetch(ectrl);
	}

	@Override
	protected Cursor openCursor() throws Exception {
		return createCursor(session, alias, getOwner(), cacheable, query, runtime);
	}

	@Override
	public ColumnDefinition2 getStatistics(int datatype, int length) {
		ColumnDefinition2 cd = null;
		try {
			cd = computeStatistics(datatype, length);
		} catch (Exception ex) {
		}
		// A null result or an exception from computeStatistics falls back to the default
		// statistics with length 12.
		return cd == null ? defaultStatistics(datatype, 12) : cd;
	}

	private PreparedQuery createSubQuery() throws Exception {
		try {
			// The session's current statement is prepared with no planner context.
			return executeWith(session.getStatement(), null);
		} catch (Exception ex) {
			throw ex;
		}
	}

	private boolean isResultValid(RowSet rs) throws Exception {
		try {
			return isValidResult(rs);
		} catch (Exception ex) {
			throw ex;
		}
	}

	private Expression convertResult(RowSet rs) throws Exception {
		try {
			return buildResult(rs);
		} catch (Exception ex) {
			throw ex;
		}
	}
}
