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
 * The java.sql.Connection of the driver, over the engine's connection (Connection2).
 */
public class JdbcConnection implements Connection {
	private final Connection2 connection;
	private boolean closed = false;

	public JdbcConnection(Connection2 connection) {
		this.connection = connection;
	}

	public Connection2 getConnection() {
		return connection;
	}

	public Statement createStatement() throws SQLException {
		checkOpen();
		return new JdbcStatement(this);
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
	public PreparedStatement prepareStatement(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("prepareStatement"); }
	public PreparedStatement prepareStatement(String p0, String[] p1) throws SQLException { throw new SQLFeatureNotSupportedException("prepareStatement"); }
	public PreparedStatement prepareStatement(String p0, int p1) throws SQLException { throw new SQLFeatureNotSupportedException("prepareStatement"); }
	public PreparedStatement prepareStatement(String p0, int p1, int p2) throws SQLException { throw new SQLFeatureNotSupportedException("prepareStatement"); }
	public PreparedStatement prepareStatement(String p0, int p1, int p2, int p3) throws SQLException { throw new SQLFeatureNotSupportedException("prepareStatement"); }
	public PreparedStatement prepareStatement(String p0, int[] p1) throws SQLException { throw new SQLFeatureNotSupportedException("prepareStatement"); }
	public Properties getClientInfo() throws SQLException { throw new SQLFeatureNotSupportedException("getClientInfo"); }
	public SQLWarning getWarnings() throws SQLException { throw new SQLFeatureNotSupportedException("getWarnings"); }
	public SQLXML createSQLXML() throws SQLException { throw new SQLFeatureNotSupportedException("createSQLXML"); }
	public Savepoint setSavepoint() throws SQLException { throw new SQLFeatureNotSupportedException("setSavepoint"); }
	public Savepoint setSavepoint(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("setSavepoint"); }
	public Statement createStatement(int p0, int p1) throws SQLException { throw new SQLFeatureNotSupportedException("createStatement"); }
	public Statement createStatement(int p0, int p1, int p2) throws SQLException { throw new SQLFeatureNotSupportedException("createStatement"); }
	public String getCatalog() throws SQLException { throw new SQLFeatureNotSupportedException("getCatalog"); }
	public String getClientInfo(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("getClientInfo"); }
	public String getSchema() throws SQLException { throw new SQLFeatureNotSupportedException("getSchema"); }
	public String nativeSQL(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("nativeSQL"); }
	public Struct createStruct(String p0, Object[] p1) throws SQLException { throw new SQLFeatureNotSupportedException("createStruct"); }
	public boolean getAutoCommit() throws SQLException { throw new SQLFeatureNotSupportedException("getAutoCommit"); }
	public boolean isReadOnly() throws SQLException { throw new SQLFeatureNotSupportedException("isReadOnly"); }
	public boolean isValid(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("isValid"); }
	public boolean isWrapperFor(Class<?> p0) throws SQLException { throw new SQLFeatureNotSupportedException("isWrapperFor"); }
	public int getHoldability() throws SQLException { throw new SQLFeatureNotSupportedException("getHoldability"); }
	public int getNetworkTimeout() throws SQLException { throw new SQLFeatureNotSupportedException("getNetworkTimeout"); }
	public int getTransactionIsolation() throws SQLException { throw new SQLFeatureNotSupportedException("getTransactionIsolation"); }
	public void abort(Executor p0) throws SQLException { throw new SQLFeatureNotSupportedException("abort"); }
	public void clearWarnings() throws SQLException { throw new SQLFeatureNotSupportedException("clearWarnings"); }
	public void commit() throws SQLException { throw new SQLFeatureNotSupportedException("commit"); }
	public void releaseSavepoint(Savepoint p0) throws SQLException { throw new SQLFeatureNotSupportedException("releaseSavepoint"); }
	public void rollback() throws SQLException { throw new SQLFeatureNotSupportedException("rollback"); }
	public void rollback(Savepoint p0) throws SQLException { throw new SQLFeatureNotSupportedException("rollback"); }
	public void setAutoCommit(boolean p0) throws SQLException { throw new SQLFeatureNotSupportedException("setAutoCommit"); }
	public void setCatalog(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("setCatalog"); }
	public void setClientInfo(Properties p0) throws SQLClientInfoException { throw new SQLClientInfoException("setClientInfo is not supported.", null); }
	public void setClientInfo(String p0, String p1) throws SQLClientInfoException { throw new SQLClientInfoException("setClientInfo is not supported.", null); }
	public void setHoldability(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("setHoldability"); }
	public void setNetworkTimeout(Executor p0, int p1) throws SQLException { throw new SQLFeatureNotSupportedException("setNetworkTimeout"); }
	public void setReadOnly(boolean p0) throws SQLException { throw new SQLFeatureNotSupportedException("setReadOnly"); }
	public void setSchema(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("setSchema"); }
	public void setTransactionIsolation(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("setTransactionIsolation"); }
	public void setTypeMap(Map<String, Class<?>> p0) throws SQLException { throw new SQLFeatureNotSupportedException("setTypeMap"); }
}
