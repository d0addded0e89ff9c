package CalroVia;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * The java.sql.Statement of the driver. A SELECT is parsed into the query tree, its table
 * names a script of the ServiceNow catalog (the table's own .RSD, else SYS_DATA.RSD), the
 * script's GET branch runs with the connection and the query, and its rows make the result set.
 */
public class JdbcStatement implements Statement {
	private final JdbcConnection connection;
	private JdbcResultSet resultSet = null;
	private boolean closed = false;
	private int updateCount = -1;
	private List<ChoiceRecord> generatedKeys = new ArrayList<ChoiceRecord>();
	private final List<String> batch = new ArrayList<String>();
	private int fetchSize = 0;
	private int maxRows = 0;
	private int queryTimeout = 0;

	public JdbcStatement(JdbcConnection connection) {
		this.connection = connection;
	}

	public ResultSet executeQuery(String sql) throws SQLException {
		execute(sql);
		return resultSet;
	}

	public boolean execute(String sql) throws SQLException {
		checkOpen();
		if (resultSet != null) {
			resultSet.close();
			resultSet = null;
		}
		updateCount = -1;
		try {
			QueryObject query = rewrite(SqlParser.parse(sql));
			if (query.getType() == QueryType.EXEC) {
				return executeProcedure(query);
			}
			if (query.getType() == QueryType.DROP) {
				throw new SQLFeatureNotSupportedException("DROP TABLE runs only on the metadata cache: " + sql);
			}
			if (query.getType() != QueryType.SELECT) {
				return executeWrite(query, sql);
			}
			if (!(query.getStatement() instanceof SelectStatement)) {
				throw new SQLFeatureNotSupportedException("Only SELECT statements can be run: " + sql);
			}
			SelectStatement select = (SelectStatement) query.getStatement();
			String table = select.getSource();
			CatalogSchemas catalog = CatalogSchemas.getServiceNow();
			String script = CatalogSchemas.getServiceNow(connection.getConnection()).getDefinition(table + ".RSD");
			if (script == null) {
				script = catalog.getDefinition("SYS_DATA.RSD");
			}
			MapRecord inputs = new MapRecord();
			inputs.setValue("Table", table);
			inputs.setValue("SQL", sql);
			MapRecord where = new MapRecord();
			if (catalog.hasDefinition(table + ".RSD")) {
				addInputs(select.getWhereClause(), where);
				for (String name : where.getNames()) {
					inputs.setValue(name, where.getValue(name));
				}
			}
			Hashtable<String, Object> properties = new Hashtable<String, Object>();
			properties.put("connection", connection.getConnection());
			properties.put("query", query);
			properties.put("logger", connection.getConnection().getLogger());
			List<ChoiceRecord> rows = ScriptRunner.run(script, "GET", inputs, properties);
			EvaluationContext.computeFunctions(select, rows);
			// the engine applies the WHERE of a system table, and one the request could not carry (clientfilter, set by the operation),
			// then computes the aggregates and groups of the rows
			if (catalog.hasDefinition(table + ".RSD") || properties.containsKey("clientfilter")) {
				rows = aggregate(select, matching(rows, select.getWhereClause()));
			}

			Map<String, Integer> columnTypes = catalog.hasDefinition(table + ".RSD") ? new TreeMap<String, Integer>() : columnTypes(select);
			List<String> names = new ArrayList<String>();
			List<String> labels = new ArrayList<String>();
			List<Integer> types = new ArrayList<Integer>();
			for (ColumnReference column : select.getColumns()) {
				if ("*".equals(column.getName())) {
					LinkedHashSet<String> attributes = new LinkedHashSet<String>();
					if (!catalog.hasDefinition(table + ".RSD")) {
						for (ChoiceRecord tableColumn : ConnectionHelper.getColumnRows(connection.getConnection(), table)) {
							attributes.add(tableColumn.getValue("ColumnName"));
						}
					} else {
						for (ChoiceRecord row : rows) {
							for (String name : row.getNames()) {
								attributes.add(name);
							}
						}
					}
					names.addAll(attributes);
					labels.addAll(attributes);
					for (String attribute : attributes) {
						types.add(columnTypes.getOrDefault(attribute, Types.VARCHAR));
					}
				} else {
					names.add(columnName(select, column));
					labels.add(column.getAlias() != null ? column.getAlias() : column.getName());
					types.add(typeOf(select, column, columnTypes));
				}
			}
			String[] columns = names.toArray(new String[0]);
			String[] columnLabels = labels.toArray(new String[0]);
			int[] columnTypeCodes = types.stream().mapToInt(Integer::intValue).toArray();
			if (select.isDistinct()) {
				rows = distinct(columns, columnLabels, columnTypeCodes, rows);
			}
			resultSet = result(columns, columnLabels, columnTypeCodes, orderAndLimit(select, rows));
			return true;
		} catch (ServiceException e) {
			throw new SQLException(e.getMessage(), e);
		} catch (RuntimeException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	/**
	 * The result set of the statement's rows: at most maxRows of them (0: all).
	 */
	private JdbcResultSet result(String[] names, String[] labels, int[] types, List<ChoiceRecord> rows) {
		return new JdbcResultSet(this, names, labels, types, maxRows > 0 && rows.size() > maxRows ? rows.subList(0, maxRows) : rows);
	}

	/**
	 * The java.sql.Types code of each column of a SELECT's table by name, as getColumns gives it (its DataTypeName
	 * through NumberUtils.toSqlType), and of each column of a joined table as alias.column.
	 */
	private Map<String, Integer> columnTypes(SelectStatement select) throws ServiceException {
		Map<String, Integer> types = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);
		for (ChoiceRecord column : ConnectionHelper.getColumnRows(connection.getConnection(), select.getSource())) {
			types.put(column.getValue("ColumnName"), NumberUtils.toSqlType(column.getValue("DataTypeName")));
		}
		for (JoinPair pair : JoinChecker.check(select) ? ((JoinQuery) select).getJoinPairs() : new ArrayList<JoinPair>()) {
			FieldDefinition joined = pair.getSourceField();
			for (ChoiceRecord column : ConnectionHelper.getColumnRows(connection.getConnection(), AbstractTableSource.toSystemName(joined.getName(), true))) {
				types.put((joined.isLink() ? joined.getLinkedName() : joined.getName()) + "." + column.getValue("ColumnName"), NumberUtils.toSqlType(column.getValue("DataTypeName")));
			}
		}
		return types;
	}

	/**
	 * The java.sql.Types code of a column of a SELECT: its table's column's, COUNT INTEGER, AVG DOUBLE, SUM, MIN and MAX
	 * their column's; VARCHAR for another function and a column the table does not have.
	 */
	private static int typeOf(SelectStatement select, QueryResultSet column, Map<String, Integer> columnTypes) {
		if (column instanceof FunctionCall) {
			FunctionCall function = (FunctionCall) column;
			String name = function.getName().toUpperCase();
			return !function.isAggregate() ? Types.VARCHAR : name.equals("COUNT") ? Types.INTEGER : name.equals("AVG") ? Types.DOUBLE
					: typeOf(select, function.getArguments().get(0), columnTypes);
		}
		return column instanceof ColumnReference ? columnTypes.getOrDefault(columnName(select, column), Types.VARCHAR) : Types.VARCHAR;
	}

	/**
	 * SELECT DISTINCT: the first row of each set of rows whose columns of the result read the same.
	 */
	private static List<ChoiceRecord> distinct(String[] names, String[] labels, int[] types, List<ChoiceRecord> rows) throws SQLException {
		JdbcResultSet values = new JdbcResultSet(null, names, labels, types, rows);
		LinkedHashMap<List<String>, ChoiceRecord> first = new LinkedHashMap<List<String>, ChoiceRecord>();
		for (ChoiceRecord row : rows) {
			values.next();
			List<String> key = new ArrayList<String>();
			for (int i = 1; i <= names.length; i++) {
				key.add(values.getString(i));
			}
			first.putIfAbsent(key, row);
		}
		return new ArrayList<ChoiceRecord>(first.values());
	}

	/**
	 * Rewrites the WHERE of a parsed statement: Tableau's CASE exclusion filter into NOT IN and IS NOT NULL
	 * (CaseExpressionRewriter), then ORs of one column's values into one IN (OrExpressionOptimizer). A CASE
	 * left over is refused: neither ServiceNow nor the engine's row filter evaluates it.
	 */
	private static QueryObject rewrite(QueryObject query) throws ServiceException {
		try {
			new CaseExpressionRewriter().apply(query);
			new OrExpressionOptimizer().apply(query);
			if (query.getStatement().getWhereClause() instanceof SearchCondition) {
				((SearchCondition) query.getStatement().getWhereClause()).accept(comparison -> {
					for (QueryResultSet operand : new QueryResultSet[] { comparison.getLeft(), comparison.getRight() }) {
						if (operand instanceof FunctionCall && "CASE".equals(((FunctionCall) operand).getName())) {
							throw ErrorFactory.statementError("This CASE expression is not supported in a WHERE clause: {0}", query.getText());
						}
					}
				});
			}
		} catch (ServiceException e) {
			throw e;
		} catch (Exception e) {
			throw ErrorFactory2.wrap(e);
		}
		return query;
	}

	/**
	 * Runs an INSERT (the script's POST branch), an UPDATE (MERGE) or a DELETE (DELETE) and keeps
	 * the affected row count; an UPDATE or DELETE runs once per record its WHERE clause names: the
	 * sys_id it compares with, else each sys_id that a SELECT with the same WHERE clause returns.
	 * GETDELETED FROM table runs the GETDELETED branch, whose rows make the result set.
	 */
	private boolean executeWrite(QueryObject query, String sql) throws ServiceException, SQLException {
		String table = query.getStatement().getSource();
		String script = scriptOf(table);
		if (query.getType() == QueryType.GETDELETED) {
			List<ChoiceRecord> rows = runScript(script, "GETDELETED", query, table, sql, null, null);
			LinkedHashSet<String> names = new LinkedHashSet<String>();
			for (ChoiceRecord row : rows) {
				for (String name : row.getNames()) {
					names.add(name);
				}
			}
			String[] columns = names.toArray(new String[0]);
			resultSet = result(columns, columns, null, rows);
			return true;
		}
		updateCount = 0;
		generatedKeys = new ArrayList<ChoiceRecord>();
		for (String sysId : sysIdsOf(query, script, sql)) {
			List<ChoiceRecord> rows = runScript(script, methodOf(query), query, table, sql, sysId, null);
			// the first row holds @affectedrows; the rows after it are the records the server returned
			updateCount += rows.isEmpty() ? 0 : StringUtils.toInt(rows.get(0).getValue("@affectedrows"), 0);
			generatedKeys.addAll(rows.subList(Math.min(1, rows.size()), rows.size()));
		}
		return false;
	}

	/**
	 * Runs EXEC procedure name = value, ...: the procedure's .RSB script of the catalog, whole, with
	 * the inputs; the items it pushes make the result set (their columns, in order of first use).
	 */
	private boolean executeProcedure(QueryObject query) throws ServiceException {
		String name = query.getStatement().getSource();
		String script = CatalogSchemas.getServiceNow(connection.getConnection()).getDefinition(name + ".RSB");
		if (script == null) {
			throw ErrorFactory.statementError("The procedure {0} was not found.", name);
		}
		MapRecord inputs = new MapRecord();
		Hashtable<String, Object> properties = new Hashtable<String, Object>();
		for (ColumnReference column : query.getStatement().getColumns()) {
			String value = column.getValue().evaluateResult().getDefaultValue(null);
			inputs.setValue(column.getName(), value);
			// an input the script reads as a stream (streaminput, e.g. Content) also comes as one
			if (value != null && Pattern.compile("<input name=\"" + Pattern.quote(column.getName()) + "\"[^>]*streaminput=\"true\"", Pattern.CASE_INSENSITIVE).matcher(script).find()) {
				properties.put("stream:" + column.getName().toLowerCase(), new ByteArrayInputStream(StringUtils.getBytes(value)));
			}
		}
		properties.put("connection", connection.getConnection());
		properties.put("query", query);
		properties.put("logger", connection.getConnection().getLogger());
		List<ChoiceRecord> rows = ScriptRunner.run(script, null, inputs, properties);
		LinkedHashSet<String> names = new LinkedHashSet<String>();
		for (ChoiceRecord row : rows) {
			for (String column : row.getNames()) {
				names.add(column);
			}
		}
		String[] columns = names.toArray(new String[0]);
		resultSet = result(columns, columns, null, rows);
		return true;
	}

	private static String methodOf(QueryObject query) {
		return query.getType() == QueryType.INSERT ? "POST" : query.getType() == QueryType.UPDATE ? "MERGE" : "DELETE";
	}

	private String scriptOf(String table) throws ServiceException {
		CatalogSchemas catalog = CatalogSchemas.getServiceNow(connection.getConnection());
		String script = catalog.getDefinition(table + ".RSD");
		return script != null ? script : catalog.getDefinition("SYS_DATA.RSD");
	}

	/**
	 * The sys_ids of the records an UPDATE or DELETE changes (one null for an INSERT): the sys_id
	 * its WHERE clause compares with, else those that a SELECT sys_id with its WHERE clause returns.
	 */
	private List<String> sysIdsOf(QueryObject query, String script, String sql) throws ServiceException {
		List<String> sysIds = new ArrayList<String>();
		if (query.getType() == QueryType.INSERT) {
			sysIds.add(null);
			return sysIds;
		}
		QueryResultSet where = query.getStatement().getWhereClause();
		Comparison key = where instanceof Comparison ? (Comparison) where : null;
		if (key != null && key.getOperator() == Operator.EQUAL && key.getLeft() instanceof ColumnReference
				&& "sys_id".equalsIgnoreCase(((ColumnReference) key.getLeft()).getName()) && key.getRight() instanceof Literal) {
			sysIds.add(((Literal) key.getRight()).getValue());
			return sysIds;
		}
		String table = query.getStatement().getSource();
		SelectStatement select = new SelectStatement(table);
		select.getColumns().add(new FieldRef("sys_id"));
		select.setWhereClause(where);
		for (ChoiceRecord row : runScript(script, "GET", new QueryObject(sql, select, QueryType.SELECT), table, sql, null, null)) {
			sysIds.add(row.getValue("sys_id"));
		}
		return sysIds;
	}

	/**
	 * Runs the batch: INSERTs, UPDATEs or DELETEs all of one kind on one table go through the Batch
	 * API together (BatchProcessor), a row of the pod per record (its columns' values, and the
	 * sys_id of the record an UPDATE or DELETE changes); other batches run statement by statement.
	 */
	public int[] executeBatch() throws SQLException {
		checkOpen();
		List<String> statements = new ArrayList<String>(batch);
		batch.clear();
		int[] counts = new int[statements.size()];
		try {
			List<QueryObject> queries = new ArrayList<QueryObject>();
			boolean together = true;
			for (String sql : statements) {
				QueryObject query = rewrite(SqlParser.parse(sql));
				QueryObject first = queries.isEmpty() ? query : queries.get(0);
				together &= query.getType() == first.getType() && query.getStatement().getSource().equalsIgnoreCase(first.getStatement().getSource())
						&& (query.getType() == QueryType.INSERT || query.getType() == QueryType.UPDATE || query.getType() == QueryType.DELETE);
				queries.add(query);
			}
			if (!together) {
				for (int i = 0; i < statements.size(); i++) {
					counts[i] = executeUpdate(statements.get(i));
				}
				return counts;
			}
			if (queries.isEmpty()) {
				return counts;
			}
			String table = queries.get(0).getStatement().getSource();
			String script = scriptOf(table);
			List<ChoiceRecord> rows = new ArrayList<ChoiceRecord>();
			List<Integer> owners = new ArrayList<Integer>();
			for (int i = 0; i < queries.size(); i++) {
				for (String sysId : sysIdsOf(queries.get(i), script, statements.get(i))) {
					MapRecord row = new MapRecord();
					for (ColumnReference column : queries.get(i).getStatement().getColumns()) {
						row.setValue(column.getName(), column.getValue().evaluateResult().getDefaultValue(null));
					}
					if (sysId != null) {
						row.setValue("sys_id", sysId);
					}
					rows.add(row);
					owners.add(i);
				}
			}
			PodFactory pod = new PodFactory(table + "#TEMP", rows);
			runScript(script, methodOf(queries.get(0)), queries.get(0), table, statements.get(0), null, pod);
			String error = null;
			List<ChoiceRecord> results = pod.getResults();
			for (int i = 0; i < results.size() && i < owners.size(); i++) {
				if (StringUtils.toBoolean(results.get(i).getValue("Success"), false)) {
					counts[owners.get(i)] += StringUtils.toInt(results.get(i).getValue("AffectedRows"), 0);
				} else {
					counts[owners.get(i)] = Statement.EXECUTE_FAILED;
					error = error != null ? error : StringUtils.valueOrDefault(results.get(i).getValue("ErrorMessage"), "The batch failed.");
				}
			}
			if (error != null) {
				throw new BatchUpdateException(error, counts);
			}
			return counts;
		} catch (ServiceException e) {
			throw new BatchUpdateException(e.getMessage(), counts, e);
		}
	}

	private List<ChoiceRecord> runScript(String script, String method, QueryObject query, String table, String sql, String sysId, PodFactory pod) throws ServiceException {
		MapRecord inputs = new MapRecord();
		inputs.setValue("Table", table);
		inputs.setValue("SQL", sql);
		if (sysId != null) {
			inputs.setValue("sys_id", sysId);
		}
		Hashtable<String, Object> properties = new Hashtable<String, Object>();
		properties.put("connection", connection.getConnection());
		properties.put("query", query);
		properties.put("logger", connection.getConnection().getLogger());
		if (pod != null) {
			properties.put("PodFactory", pod);
		}
		return ScriptRunner.run(script, method, inputs, properties);
	}

	/**
	 * The inputs of a system table's script that the WHERE gives: each column = 'value' of its
	 * top-level AND (e.g. sys_tablecolumns WHERE TableName = 'incident').
	 */
	private static void addInputs(QueryResultSet condition, MapRecord inputs) throws ServiceException {
		if (condition instanceof CompoundCondition && ((CompoundCondition) condition).getOperator() == LogicalOperator.And) {
			addInputs(((CompoundCondition) condition).getLeft(), inputs);
			addInputs(((CompoundCondition) condition).getRight(), inputs);
		} else if (condition instanceof Comparison && ((Comparison) condition).getOperator() == Operator.EQUAL
				&& ((Comparison) condition).getLeft() instanceof ColumnReference && ((Comparison) condition).getRight() instanceof Literal) {
			inputs.setValue(((ColumnReference) ((Comparison) condition).getLeft()).getName(), ((Literal) ((Comparison) condition).getRight()).getValue());
		}
	}

	/**
	 * The rows the WHERE condition holds for (all rows when there is none).
	 */
	static List<ChoiceRecord> matching(List<ChoiceRecord> rows, QueryResultSet where) {
		List<ChoiceRecord> result = new ArrayList<ChoiceRecord>();
		for (ChoiceRecord row : rows) {
			if (where == null || matches(row, where)) {
				result.add(row);
			}
		}
		return result;
	}

	/**
	 * Whether the condition holds for the row: comparisons of its column, or of a value, with values (numbers as
	 * numbers when both parse, else text without case, as ServiceNow compares), LIKE with % and _,
	 * IN, IS [NOT] NULL, joined by AND, OR and NOT; a column the row does not have (a system
	 * table's script input) and a condition of another kind do not filter.
	 */
	static boolean matches(ChoiceRecord row, QueryResultSet condition) {
		if (condition instanceof CompoundCondition) {
			CompoundCondition logical = (CompoundCondition) condition;
			return logical.getOperator() == LogicalOperator.Or ? matches(row, logical.getLeft()) || matches(row, logical.getRight())
					: matches(row, logical.getLeft()) && matches(row, logical.getRight());
		}
		if (condition instanceof NotCondition) {
			return !matches(row, ((NotCondition) condition).getOperand());
		}
		if (!(condition instanceof Comparison)) {
			return true;
		}
		Comparison comparison = (Comparison) condition;
		QueryResultSet left = comparison.getLeft();
		if (!(left instanceof Literal) && (!(left instanceof ColumnReference) || !row.getIndexMap().containsKey(rowName(row, left).toLowerCase()))) {
			return true;
		}
		String value = left instanceof Literal ? ((Literal) left).getValue() : row.getValue(rowName(row, left));
		switch (comparison.getOperator()) {
			case IS: return value == null;
			case IS_NOT: return value != null;
			case IN:
			case NOT_IN:
				boolean found = false;
				for (QueryResultSet item : ((ValueList) comparison.getRight()).getValues()) {
					found |= value != null && item instanceof Literal && ((Literal) item).getValue() != null
							&& compareValues(value.toLowerCase(), ((Literal) item).getValue().toLowerCase()) == 0;
				}
				return value != null && found == (comparison.getOperator() == Operator.IN);
			default:
		}
		String other = comparison.getRight() instanceof Literal ? ((Literal) comparison.getRight()).getValue()
				: comparison.getRight() instanceof ColumnReference ? row.getValue(((ColumnReference) comparison.getRight()).getName()) : null;
		if (value == null || other == null) {
			return false;
		}
		int order = compareValues(value.toLowerCase(), other.toLowerCase());
		switch (comparison.getOperator()) {
			case EQUAL: return order == 0;
			case NOT_EQUAL: return order != 0;
			case SMALLER: return order < 0;
			case SMALLER_EQUAL: return order <= 0;
			case BIGGER: return order > 0;
			case BIGGER_EQUAL: return order >= 0;
			case LIKE: return Pattern.compile(("\\Q" + other + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q"),
					Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value).matches();
			default: return true;
		}
	}

	/**
	 * The rows of a SELECT with aggregates or GROUP BY, which the engine computes from the rows read: one per
	 * group of equal GROUP BY values (without GROUP BY, one of all rows), with its first row's values and
	 * COUNT (its rows), SUM, AVG (of the numbers, AVG to 4 places, as ServiceNow's stats), MIN and MAX (of
	 * the values, null when there are none); other rows come back as they are.
	 */
	private static List<ChoiceRecord> aggregate(SelectStatement select, List<ChoiceRecord> rows) throws ServiceException {
		boolean functions = false;
		for (ColumnReference column : select.getColumns()) {
			functions |= column instanceof FunctionCall && ((FunctionCall) column).isAggregate();
		}
		if (!functions && select.getGroupBy().isEmpty()) {
			return rows;
		}
		LinkedHashMap<List<String>, List<ChoiceRecord>> groups = new LinkedHashMap<List<String>, List<ChoiceRecord>>();
		for (ChoiceRecord row : rows) {
			List<String> key = new ArrayList<String>();
			for (QueryResultSet group : select.getGroupBy()) {
				key.add(row.getValue(((ColumnReference) group).getName()));
			}
			groups.computeIfAbsent(key, k -> new ArrayList<ChoiceRecord>()).add(row);
		}
		if (groups.isEmpty() && select.getGroupBy().isEmpty()) {
			groups.put(new ArrayList<String>(), rows);
		}
		List<ChoiceRecord> result = new ArrayList<ChoiceRecord>();
		for (List<ChoiceRecord> group : groups.values()) {
			MapRecord out = new MapRecord();
			for (ColumnReference column : select.getColumns()) {
				out.setValue(column.getAlias() != null ? column.getAlias() : column.getName(), column instanceof FunctionCall && ((FunctionCall) column).isAggregate() ? aggregateOf((FunctionCall) column, group)
						: group.isEmpty() ? null : group.get(0).getValue(column.getName()));
			}
			result.add(out);
		}
		return result;
	}

	private static String aggregateOf(FunctionCall function, List<ChoiceRecord> rows) {
		String name = function.getName().toUpperCase();
		if (name.equals("COUNT")) {
			return String.valueOf(rows.size());
		}
		String column = ((ColumnReference) function.getArguments().get(0)).getName();
		String value = null;
		BigDecimal sum = BigDecimal.ZERO;
		int count = 0;
		for (ChoiceRecord row : rows) {
			String item = row.getValue(column);
			if (StringUtils.isNullOrEmpty(item)) {
				continue;
			}
			if (value == null || compareValues(item, value) * (name.equals("MIN") ? -1 : 1) > 0) {
				value = item;
			}
			if (item.matches("-?\\d+(\\.\\d+)?")) {
				sum = sum.add(new BigDecimal(item));
				count++;
			}
		}
		if (name.equals("SUM") || name.equals("AVG")) {
			return count == 0 ? null : name.equals("SUM") ? sum.toPlainString() : sum.divide(BigDecimal.valueOf(count), 4, RoundingMode.HALF_UP).toPlainString();
		}
		return name.equals("MIN") || name.equals("MAX") ? value : null;
	}

	/**
	 * The engine's part of a SELECT that ServiceNow does not do: the ORDER BY (sent to ServiceNow
	 * only for sys_id or with FullOrderByPushDown; sorting rows that came sorted keeps them as
	 * they are), then the OFFSET, which the request does not skip, and the LIMIT.
	 */
	static List<ChoiceRecord> orderAndLimit(SelectStatement select, List<ChoiceRecord> rows) {
		List<ChoiceRecord> result = new ArrayList<ChoiceRecord>(rows);
		for (int i = select.getSortItems().size() - 1; i >= 0; i--) {
			SortItem item = select.getSortItems().get(i);
			String name = columnName(select, item.getExpression());
			Comparator<ChoiceRecord> order = (a, b) -> compareValues(a.getValue(name), b.getValue(name));
			result.sort(item.getDirection() == SortOrder.Desc ? order.reversed() : order);
		}
		if (select.getResultSet() != null) {
			List<Integer> counts = select.getResultSet().getCounts();
			int offset = counts.size() > 1 ? counts.get(1) : 0;
			result = result.subList(Math.min(offset, result.size()), Math.min(counts.get(0), result.size()));
		}
		return result;
	}

	/**
	 * The name of a column in the row: table.column when the row has it (a joined table's column), else the column's.
	 */
	private static String rowName(ChoiceRecord row, QueryResultSet column) {
		FieldDefinition qualifier = column instanceof FieldRef ? ((FieldRef) column).getField() : null;
		String name = ((ColumnReference) column).getName();
		return qualifier != null && row.getIndexMap().containsKey((qualifier.getName() + "." + name).toLowerCase()) ? qualifier.getName() + "." + name : name;
	}

	/**
	 * The name a column has in the rows: a joined table's column the one getLinkedFieldNames gives it (alias.column).
	 */
	private static String columnName(SelectStatement select, QueryResultSet column) {
		FieldDefinition base = JoinChecker.check(select) ? ((JoinQuery) select).getBaseTable() : null;
		FieldDefinition qualifier = column instanceof FieldRef ? ((FieldRef) column).getField() : null;
		return base != null && qualifier != null && !qualifier.getName().equalsIgnoreCase(base.isLink() ? base.getLinkedName() : base.getName())
				? qualifier.getName() + "." + ((FieldRef) column).getName() : ((ColumnReference) column).getName();
	}

	private static int compareValues(String a, String b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		try {
			return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		} catch (NumberFormatException e) {
			return a.compareTo(b);
		}
	}

	public ResultSet getResultSet() throws SQLException {
		checkOpen();
		return resultSet;
	}

	public void close() throws SQLException {
		if (resultSet != null) {
			resultSet.close();
		}
		closed = true;
	}

	public boolean isClosed() throws SQLException {
		return closed;
	}

	private void checkOpen() throws SQLException {
		if (closed) {
			throw new SQLException("The statement is closed.");
		}
		connection.checkOpen();
	}

	public <T> T unwrap(Class<T> p0) throws SQLException { throw new SQLFeatureNotSupportedException("unwrap"); }
	public Connection getConnection() throws SQLException { throw new SQLFeatureNotSupportedException("getConnection"); }
	/**
	 * The records an INSERT or UPDATE got back from the server (sys_id and the other fields).
	 */
	public ResultSet getGeneratedKeys() throws SQLException {
		LinkedHashSet<String> names = new LinkedHashSet<String>();
		for (ChoiceRecord row : generatedKeys) {
			for (String name : row.getNames()) {
				names.add(name);
			}
		}
		String[] columns = names.toArray(new String[0]);
		return new JdbcResultSet(this, columns, columns, null, generatedKeys);
	}
	public SQLWarning getWarnings() throws SQLException { return null; }
	public boolean execute(String p0, String[] p1) throws SQLException { throw new SQLFeatureNotSupportedException("execute"); }
	public boolean execute(String p0, int p1) throws SQLException { throw new SQLFeatureNotSupportedException("execute"); }
	public boolean execute(String p0, int[] p1) throws SQLException { throw new SQLFeatureNotSupportedException("execute"); }
	public boolean getMoreResults() throws SQLException { throw new SQLFeatureNotSupportedException("getMoreResults"); }
	public boolean getMoreResults(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("getMoreResults"); }
	public boolean isCloseOnCompletion() throws SQLException { throw new SQLFeatureNotSupportedException("isCloseOnCompletion"); }
	public boolean isPoolable() throws SQLException { throw new SQLFeatureNotSupportedException("isPoolable"); }
	public boolean isWrapperFor(Class<?> p0) throws SQLException { throw new SQLFeatureNotSupportedException("isWrapperFor"); }
	public int executeUpdate(String sql) throws SQLException {
		execute(sql);
		return updateCount;
	}
	public int executeUpdate(String p0, String[] p1) throws SQLException { throw new SQLFeatureNotSupportedException("executeUpdate"); }
	public int executeUpdate(String p0, int p1) throws SQLException { throw new SQLFeatureNotSupportedException("executeUpdate"); }
	public int executeUpdate(String p0, int[] p1) throws SQLException { throw new SQLFeatureNotSupportedException("executeUpdate"); }
	public int getFetchDirection() throws SQLException { throw new SQLFeatureNotSupportedException("getFetchDirection"); }
	public int getFetchSize() throws SQLException { return fetchSize; }
	public int getMaxFieldSize() throws SQLException { throw new SQLFeatureNotSupportedException("getMaxFieldSize"); }
	public int getMaxRows() throws SQLException { return maxRows; }
	public int getQueryTimeout() throws SQLException { return queryTimeout; }
	public int getResultSetConcurrency() throws SQLException { throw new SQLFeatureNotSupportedException("getResultSetConcurrency"); }
	public int getResultSetHoldability() throws SQLException { throw new SQLFeatureNotSupportedException("getResultSetHoldability"); }
	public int getResultSetType() throws SQLException { throw new SQLFeatureNotSupportedException("getResultSetType"); }
	public int getUpdateCount() throws SQLException {
		checkOpen();
		return updateCount;
	}
	public void addBatch(String sql) throws SQLException {
		checkOpen();
		batch.add(sql);
	}
	public void cancel() throws SQLException { throw new SQLFeatureNotSupportedException("cancel"); }
	public void clearBatch() throws SQLException {
		batch.clear();
	}
	public void clearWarnings() throws SQLException { }
	public void closeOnCompletion() throws SQLException { throw new SQLFeatureNotSupportedException("closeOnCompletion"); }
	public void setCursorName(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("setCursorName"); }
	public void setEscapeProcessing(boolean p0) throws SQLException { throw new SQLFeatureNotSupportedException("setEscapeProcessing"); }
	public void setFetchDirection(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("setFetchDirection"); }
	public void setFetchSize(int rows) throws SQLException { fetchSize = rows; }
	public void setMaxFieldSize(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("setMaxFieldSize"); }
	public void setMaxRows(int max) throws SQLException { maxRows = max; }
	public void setPoolable(boolean p0) throws SQLException { throw new SQLFeatureNotSupportedException("setPoolable"); }
	public void setQueryTimeout(int seconds) throws SQLException { queryTimeout = seconds; }
}
