package CalroVia;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * The java.sql.Statement of the driver. A SELECT is parsed into the query tree, its table
 * names a script of the ServiceNow catalog (the table's own .RSD, else SYS_DATA.RSD), the
 * script's GET branch runs with the connection and the query, and its rows make the result set.
 */
public class JdbcStatement implements Statement {
	private final JdbcConnection connection;
	private JdbcResultSet resultSet = null;
	private boolean closed = false;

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
		try {
			QueryObject query = SqlParser.parse(sql);
			if (!(query.getStatement() instanceof SelectStatement)) {
				throw new SQLFeatureNotSupportedException("Only SELECT statements can be run: " + sql);
			}
			SelectStatement select = (SelectStatement) query.getStatement();
			String table = select.getSource();
			CatalogSchemas catalog = CatalogSchemas.getServiceNow();
			String script = catalog.getDefinition(table + ".RSD");
			if (script == null) {
				script = catalog.getDefinition("SYS_DATA.RSD");
			}
			MapRecord inputs = new MapRecord();
			inputs.setValue("Table", table);
			inputs.setValue("SQL", sql);
			Hashtable<String, Object> properties = new Hashtable<String, Object>();
			properties.put("connection", connection.getConnection());
			properties.put("query", query);
			properties.put("logger", connection.getConnection().getLogger());
			List<ChoiceRecord> rows = orderAndLimit(select, ScriptRunner.run(script, "GET", inputs, properties));

			List<String> names = new ArrayList<String>();
			List<String> labels = new ArrayList<String>();
			for (ColumnReference column : select.getColumns()) {
				if ("*".equals(column.getName())) {
					LinkedHashSet<String> attributes = new LinkedHashSet<String>();
					for (ChoiceRecord row : rows) {
						for (String name : row.getNames()) {
							attributes.add(name);
						}
					}
					names.addAll(attributes);
					labels.addAll(attributes);
				} else {
					names.add(column.getName());
					labels.add(column.getAlias() != null ? column.getAlias() : column.getName());
				}
			}
			resultSet = new JdbcResultSet(names.toArray(new String[0]), labels.toArray(new String[0]), rows);
			return true;
		} catch (ServiceException e) {
			throw new SQLException(e.getMessage(), e);
		} catch (RuntimeException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	/**
	 * The engine's part of a SELECT that ServiceNow does not do: the ORDER BY (sent to ServiceNow
	 * only for sys_id or with FullOrderByPushDown; sorting rows that came sorted keeps them as
	 * they are), then the OFFSET, which the request does not skip, and the LIMIT.
	 */
	private static List<ChoiceRecord> orderAndLimit(SelectStatement select, List<ChoiceRecord> rows) {
		List<ChoiceRecord> result = new ArrayList<ChoiceRecord>(rows);
		for (int i = select.getSortItems().size() - 1; i >= 0; i--) {
			SortItem item = select.getSortItems().get(i);
			String name = ((ColumnReference) item.getExpression()).getName();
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
	public ResultSet getGeneratedKeys() throws SQLException { throw new SQLFeatureNotSupportedException("getGeneratedKeys"); }
	public SQLWarning getWarnings() throws SQLException { throw new SQLFeatureNotSupportedException("getWarnings"); }
	public boolean execute(String p0, String[] p1) throws SQLException { throw new SQLFeatureNotSupportedException("execute"); }
	public boolean execute(String p0, int p1) throws SQLException { throw new SQLFeatureNotSupportedException("execute"); }
	public boolean execute(String p0, int[] p1) throws SQLException { throw new SQLFeatureNotSupportedException("execute"); }
	public boolean getMoreResults() throws SQLException { throw new SQLFeatureNotSupportedException("getMoreResults"); }
	public boolean getMoreResults(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("getMoreResults"); }
	public boolean isCloseOnCompletion() throws SQLException { throw new SQLFeatureNotSupportedException("isCloseOnCompletion"); }
	public boolean isPoolable() throws SQLException { throw new SQLFeatureNotSupportedException("isPoolable"); }
	public boolean isWrapperFor(Class<?> p0) throws SQLException { throw new SQLFeatureNotSupportedException("isWrapperFor"); }
	public int executeUpdate(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("executeUpdate"); }
	public int executeUpdate(String p0, String[] p1) throws SQLException { throw new SQLFeatureNotSupportedException("executeUpdate"); }
	public int executeUpdate(String p0, int p1) throws SQLException { throw new SQLFeatureNotSupportedException("executeUpdate"); }
	public int executeUpdate(String p0, int[] p1) throws SQLException { throw new SQLFeatureNotSupportedException("executeUpdate"); }
	public int getFetchDirection() throws SQLException { throw new SQLFeatureNotSupportedException("getFetchDirection"); }
	public int getFetchSize() throws SQLException { throw new SQLFeatureNotSupportedException("getFetchSize"); }
	public int getMaxFieldSize() throws SQLException { throw new SQLFeatureNotSupportedException("getMaxFieldSize"); }
	public int getMaxRows() throws SQLException { throw new SQLFeatureNotSupportedException("getMaxRows"); }
	public int getQueryTimeout() throws SQLException { throw new SQLFeatureNotSupportedException("getQueryTimeout"); }
	public int getResultSetConcurrency() throws SQLException { throw new SQLFeatureNotSupportedException("getResultSetConcurrency"); }
	public int getResultSetHoldability() throws SQLException { throw new SQLFeatureNotSupportedException("getResultSetHoldability"); }
	public int getResultSetType() throws SQLException { throw new SQLFeatureNotSupportedException("getResultSetType"); }
	public int getUpdateCount() throws SQLException { throw new SQLFeatureNotSupportedException("getUpdateCount"); }
	public int[] executeBatch() throws SQLException { throw new SQLFeatureNotSupportedException("executeBatch"); }
	public void addBatch(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("addBatch"); }
	public void cancel() throws SQLException { throw new SQLFeatureNotSupportedException("cancel"); }
	public void clearBatch() throws SQLException { throw new SQLFeatureNotSupportedException("clearBatch"); }
	public void clearWarnings() throws SQLException { throw new SQLFeatureNotSupportedException("clearWarnings"); }
	public void closeOnCompletion() throws SQLException { throw new SQLFeatureNotSupportedException("closeOnCompletion"); }
	public void setCursorName(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("setCursorName"); }
	public void setEscapeProcessing(boolean p0) throws SQLException { throw new SQLFeatureNotSupportedException("setEscapeProcessing"); }
	public void setFetchDirection(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("setFetchDirection"); }
	public void setFetchSize(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("setFetchSize"); }
	public void setMaxFieldSize(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("setMaxFieldSize"); }
	public void setMaxRows(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("setMaxRows"); }
	public void setPoolable(boolean p0) throws SQLException { throw new SQLFeatureNotSupportedException("setPoolable"); }
	public void setQueryTimeout(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("setQueryTimeout"); }
}
