package CalroVia;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.SQLClientInfoException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * The java.sql.Connection of the driver, over the engine's connection (Connection2). Each statement is
 * sent to ServiceNow at once: the connection is in auto-commit mode, with no transactions.
 */
public class JdbcConnection implements Connection {
	private final Connection2 connection;
	private final String url;
	private boolean closed = false;

	public JdbcConnection(Connection2 connection) {
		this(connection, null);
	}

	/**
	 * @param url the jdbc:servicenow: URL the connection was made with
	 */
	public JdbcConnection(Connection2 connection, String url) {
		this.connection = connection;
		this.url = url;
	}

	public Connection2 getConnection() {
		return connection;
	}

	String getURL() {
		return url;
	}

	public Statement createStatement() throws SQLException {
		checkOpen();
		return new JdbcStatement(this);
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		if (resultSetType != ResultSet.TYPE_FORWARD_ONLY || resultSetConcurrency != ResultSet.CONCUR_READ_ONLY) {
			throw new SQLFeatureNotSupportedException("createStatement");
		}
		return createStatement();
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException {
		if (!autoCommit) {
			throw new SQLFeatureNotSupportedException("Each statement is sent to ServiceNow at once: auto-commit can't be turned off.");
		}
	}

	public void close() throws SQLException {
		closed = true;
	}

	public boolean isClosed() throws SQLException {
		return closed;
	}

	void checkOpen() throws SQLException {
		if (closed) {
			throw new SQLException("The connection is closed.");
		}
	}

	public <T> T unwrap(Class<T> p0) throws SQLException { throw new SQLFeatureNotSupportedException("unwrap"); }
	public Array createArrayOf(String p0, Object[] p1) throws SQLException { throw new SQLFeatureNotSupportedException("createArrayOf"); }
	public Blob createBlob() throws SQLException { throw new SQLFeatureNotSupportedException("createBlob"); }
	public CallableStatement prepareCall(String p0) throws SQLException { checkOpen(); return new JdbcCallableStatement(this, p0); }
	public CallableStatement prepareCall(String p0, int p1, int p2) throws SQLException { throw new SQLFeatureNotSupportedException("prepareCall"); }
	public CallableStatement prepareCall(String p0, int p1, int p2, int p3) throws SQLException { throw new SQLFeatureNotSupportedException("prepareCall"); }
	public Clob createClob() throws SQLException { throw new SQLFeatureNotSupportedException("createClob"); }
	public DatabaseMetaData getMetaData() throws SQLException { checkOpen(); return new JdbcDatabaseMetaData(this); }
	public Map<String, Class<?>> getTypeMap() throws SQLException { throw new SQLFeatureNotSupportedException("getTypeMap"); }
	public NClob createNClob() throws SQLException { throw new SQLFeatureNotSupportedException("createNClob"); }
	public PreparedStatement prepareStatement(String p0) throws SQLException { checkOpen(); return new JdbcPreparedStatement(this, p0); }
	public PreparedStatement prepareStatement(String p0, String[] p1) throws SQLException { throw new SQLFeatureNotSupportedException("prepareStatement"); }
	public PreparedStatement prepareStatement(String p0, int p1) throws SQLException { throw new SQLFeatureNotSupportedException("prepareStatement"); }
	public PreparedStatement prepareStatement(String p0, int p1, int p2) throws SQLException { throw new SQLFeatureNotSupportedException("prepareStatement"); }
	public PreparedStatement prepareStatement(String p0, int p1, int p2, int p3) throws SQLException { throw new SQLFeatureNotSupportedException("prepareStatement"); }
	public PreparedStatement prepareStatement(String p0, int[] p1) throws SQLException { throw new SQLFeatureNotSupportedException("prepareStatement"); }
	public Properties getClientInfo() throws SQLException { throw new SQLFeatureNotSupportedException("getClientInfo"); }
	public SQLWarning getWarnings() throws SQLException { return null; }
	public SQLXML createSQLXML() throws SQLException { throw new SQLFeatureNotSupportedException("createSQLXML"); }
	public Savepoint setSavepoint() throws SQLException { throw new SQLFeatureNotSupportedException("setSavepoint"); }
	public Savepoint setSavepoint(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("setSavepoint"); }
	public Statement createStatement(int p0, int p1, int p2) throws SQLException { throw new SQLFeatureNotSupportedException("createStatement"); }
	public String getCatalog() throws SQLException { return connection.getCatalog(); }
	public String getClientInfo(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("getClientInfo"); }
	public String getSchema() throws SQLException { return connection.getSchema(); }
	public String nativeSQL(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("nativeSQL"); }
	public Struct createStruct(String p0, Object[] p1) throws SQLException { throw new SQLFeatureNotSupportedException("createStruct"); }
	public boolean getAutoCommit() throws SQLException { return true; }
	public boolean isReadOnly() throws SQLException { return false; }
	public boolean isValid(int p0) throws SQLException { return !closed; }
	public boolean isWrapperFor(Class<?> p0) throws SQLException { throw new SQLFeatureNotSupportedException("isWrapperFor"); }
	public int getHoldability() throws SQLException { throw new SQLFeatureNotSupportedException("getHoldability"); }
	public int getNetworkTimeout() throws SQLException { throw new SQLFeatureNotSupportedException("getNetworkTimeout"); }
	public int getTransactionIsolation() throws SQLException { return TRANSACTION_NONE; }
	public void abort(Executor p0) throws SQLException { throw new SQLFeatureNotSupportedException("abort"); }
	public void clearWarnings() throws SQLException { }
	public void commit() throws SQLException { throw new SQLFeatureNotSupportedException("commit"); }
	public void releaseSavepoint(Savepoint p0) throws SQLException { throw new SQLFeatureNotSupportedException("releaseSavepoint"); }
	public void rollback() throws SQLException { throw new SQLFeatureNotSupportedException("rollback"); }
	public void rollback(Savepoint p0) throws SQLException { throw new SQLFeatureNotSupportedException("rollback"); }
	public void setCatalog(String p0) throws SQLException { }
	public void setClientInfo(Properties p0) throws SQLClientInfoException { throw new SQLClientInfoException("setClientInfo is not supported.", null); }
	public void setClientInfo(String p0, String p1) throws SQLClientInfoException { throw new SQLClientInfoException("setClientInfo is not supported.", null); }
	public void setHoldability(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("setHoldability"); }
	public void setNetworkTimeout(Executor p0, int p1) throws SQLException { throw new SQLFeatureNotSupportedException("setNetworkTimeout"); }
	public void setReadOnly(boolean p0) throws SQLException { }
	public void setSchema(String p0) throws SQLException { }
	public void setTransactionIsolation(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("setTransactionIsolation"); }
	public void setTypeMap(Map<String, Class<?>> p0) throws SQLException { throw new SQLFeatureNotSupportedException("setTypeMap"); }
}
