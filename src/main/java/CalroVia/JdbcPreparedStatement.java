package CalroVia;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The PreparedStatement of the driver (JdbcConnection.prepareStatement): each ? of the SQL outside
 * quotes is written into it as the literal of the value set for it (with setObject, setString, setInt,
 * ...; NULL for setNull or a value not set) when it runs through execute(), executeQuery() or
 * executeUpdate(). JdbcCallableStatement binds the ? of its call the same way.
 */
public class JdbcPreparedStatement extends JdbcStatement implements PreparedStatement {
	private final String sql;
	private final List<Object> values = new ArrayList<Object>();

	public JdbcPreparedStatement(JdbcConnection connection, String sql) {
		super(connection);
		this.sql = sql;
	}

	public void setObject(int parameterIndex, Object x) throws SQLException {
		while (values.size() < parameterIndex) {
			values.add(null);
		}
		values.set(parameterIndex - 1, x);
	}

	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		setObject(parameterIndex, null);
	}

	/**
	 * The literal of the value of the ? of a place (from 0): NULL, else its text quoted, its quotes doubled.
	 */
	String literal(int marker) {
		Object value = marker < values.size() ? values.get(marker) : null;
		return value == null ? "NULL" : "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	/**
	 * The SQL with each ? outside quotes replaced by its value's literal.
	 */
	private String bind() {
		StringBuilder text = new StringBuilder();
		char quote = 0;
		int marker = 0;
		for (char c : sql.toCharArray()) {
			if (quote == 0 && c == '?') {
				text.append(literal(marker++));
				continue;
			}
			quote = quote == 0 && (c == '\'' || c == '"') ? c : quote == c ? 0 : quote;
			text.append(c);
		}
		return text.toString();
	}

	public boolean execute() throws SQLException {
		return execute(bind());
	}

	public ResultSet executeQuery() throws SQLException {
		return executeQuery(bind());
	}

	public int executeUpdate() throws SQLException {
		return executeUpdate(bind());
	}

	/**
	 * The columns of the result: the SELECT runs first when it has not run yet; null for a statement that gives no rows.
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		if (getResultSet() == null && sql.trim().regionMatches(true, 0, "SELECT", 0, 6)) {
			executeQuery();
		}
		return getResultSet() == null ? null : getResultSet().getMetaData();
	}

	public ParameterMetaData getParameterMetaData() throws SQLException { throw new SQLFeatureNotSupportedException("getParameterMetaData"); }
	public void addBatch() throws SQLException { throw new SQLFeatureNotSupportedException("addBatch"); }
	public void clearParameters() throws SQLException { values.clear(); }
	public void setArray(int p0, Array p1) throws SQLException { throw new SQLFeatureNotSupportedException("setArray"); }
	public void setAsciiStream(int p0, InputStream p1) throws SQLException { throw new SQLFeatureNotSupportedException("setAsciiStream"); }
	public void setAsciiStream(int p0, InputStream p1, int p2) throws SQLException { throw new SQLFeatureNotSupportedException("setAsciiStream"); }
	public void setAsciiStream(int p0, InputStream p1, long p2) throws SQLException { throw new SQLFeatureNotSupportedException("setAsciiStream"); }
	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException { setObject(parameterIndex, x); }
	public void setBinaryStream(int p0, InputStream p1) throws SQLException { throw new SQLFeatureNotSupportedException("setBinaryStream"); }
	public void setBinaryStream(int p0, InputStream p1, int p2) throws SQLException { throw new SQLFeatureNotSupportedException("setBinaryStream"); }
	public void setBinaryStream(int p0, InputStream p1, long p2) throws SQLException { throw new SQLFeatureNotSupportedException("setBinaryStream"); }
	public void setBlob(int p0, Blob p1) throws SQLException { throw new SQLFeatureNotSupportedException("setBlob"); }
	public void setBlob(int p0, InputStream p1) throws SQLException { throw new SQLFeatureNotSupportedException("setBlob"); }
	public void setBlob(int p0, InputStream p1, long p2) throws SQLException { throw new SQLFeatureNotSupportedException("setBlob"); }
	public void setBoolean(int parameterIndex, boolean x) throws SQLException { setObject(parameterIndex, x); }
	public void setByte(int p0, byte p1) throws SQLException { throw new SQLFeatureNotSupportedException("setByte"); }
	public void setBytes(int p0, byte[] p1) throws SQLException { throw new SQLFeatureNotSupportedException("setBytes"); }
	public void setCharacterStream(int p0, Reader p1) throws SQLException { throw new SQLFeatureNotSupportedException("setCharacterStream"); }
	public void setCharacterStream(int p0, Reader p1, int p2) throws SQLException { throw new SQLFeatureNotSupportedException("setCharacterStream"); }
	public void setCharacterStream(int p0, Reader p1, long p2) throws SQLException { throw new SQLFeatureNotSupportedException("setCharacterStream"); }
	public void setClob(int p0, Clob p1) throws SQLException { throw new SQLFeatureNotSupportedException("setClob"); }
	public void setClob(int p0, Reader p1) throws SQLException { throw new SQLFeatureNotSupportedException("setClob"); }
	public void setClob(int p0, Reader p1, long p2) throws SQLException { throw new SQLFeatureNotSupportedException("setClob"); }
	public void setDate(int parameterIndex, Date x) throws SQLException { setObject(parameterIndex, x); }
	public void setDate(int p0, Date p1, Calendar p2) throws SQLException { throw new SQLFeatureNotSupportedException("setDate"); }
	public void setDouble(int parameterIndex, double x) throws SQLException { setObject(parameterIndex, x); }
	public void setFloat(int p0, float p1) throws SQLException { throw new SQLFeatureNotSupportedException("setFloat"); }
	public void setInt(int parameterIndex, int x) throws SQLException { setObject(parameterIndex, x); }
	public void setLong(int parameterIndex, long x) throws SQLException { setObject(parameterIndex, x); }
	public void setNCharacterStream(int p0, Reader p1) throws SQLException { throw new SQLFeatureNotSupportedException("setNCharacterStream"); }
	public void setNCharacterStream(int p0, Reader p1, long p2) throws SQLException { throw new SQLFeatureNotSupportedException("setNCharacterStream"); }
	public void setNClob(int p0, NClob p1) throws SQLException { throw new SQLFeatureNotSupportedException("setNClob"); }
	public void setNClob(int p0, Reader p1) throws SQLException { throw new SQLFeatureNotSupportedException("setNClob"); }
	public void setNClob(int p0, Reader p1, long p2) throws SQLException { throw new SQLFeatureNotSupportedException("setNClob"); }
	public void setNString(int p0, String p1) throws SQLException { throw new SQLFeatureNotSupportedException("setNString"); }
	public void setNull(int p0, int p1, String p2) throws SQLException { throw new SQLFeatureNotSupportedException("setNull"); }
	public void setObject(int p0, Object p1, int p2) throws SQLException { throw new SQLFeatureNotSupportedException("setObject"); }
	public void setObject(int p0, Object p1, int p2, int p3) throws SQLException { throw new SQLFeatureNotSupportedException("setObject"); }
	public void setRef(int p0, Ref p1) throws SQLException { throw new SQLFeatureNotSupportedException("setRef"); }
	public void setRowId(int p0, RowId p1) throws SQLException { throw new SQLFeatureNotSupportedException("setRowId"); }
	public void setSQLXML(int p0, SQLXML p1) throws SQLException { throw new SQLFeatureNotSupportedException("setSQLXML"); }
	public void setShort(int p0, short p1) throws SQLException { throw new SQLFeatureNotSupportedException("setShort"); }
	public void setString(int parameterIndex, String x) throws SQLException { setObject(parameterIndex, x); }
	public void setTime(int p0, Time p1) throws SQLException { throw new SQLFeatureNotSupportedException("setTime"); }
	public void setTime(int p0, Time p1, Calendar p2) throws SQLException { throw new SQLFeatureNotSupportedException("setTime"); }
	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException { setObject(parameterIndex, x); }
	public void setTimestamp(int p0, Timestamp p1, Calendar p2) throws SQLException { throw new SQLFeatureNotSupportedException("setTimestamp"); }
	public void setURL(int p0, URL p1) throws SQLException { throw new SQLFeatureNotSupportedException("setURL"); }
	public void setUnicodeStream(int p0, InputStream p1, int p2) throws SQLException { throw new SQLFeatureNotSupportedException("setUnicodeStream"); }
}
