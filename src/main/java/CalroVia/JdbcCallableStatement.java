package CalroVia;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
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
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The CallableStatement of the driver (JdbcConnection.prepareCall): {call Name(arg, ...)}, each
 * argument a SQL literal or a ? set with setObject or setNull, runs as EXEC Name Param = arg, ...,
 * the arguments given to the procedure's input parameters in order. The procedures return their
 * outputs as the columns of their result set, so there are no OUT parameters to register.
 */
public class JdbcCallableStatement extends JdbcPreparedStatement implements CallableStatement {
	private static final Pattern CALL = Pattern.compile("^\\s*\\{?\\s*call\\s+(\\w+)\\s*(?:\\((.*)\\))?\\s*\\}?\\s*$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private final JdbcConnection connection;
	private final String procedure;
	private final List<String> arguments = new ArrayList<String>();

	public JdbcCallableStatement(JdbcConnection connection, String sql) throws SQLException {
		super(connection, sql);
		this.connection = connection;
		Matcher m = CALL.matcher(sql);
		if (!m.matches()) {
			throw new SQLException("The call is not of the form {call Name(arg, ...)}: " + sql);
		}
		procedure = m.group(1);
		// the arguments, split at the commas outside quotes
		String list = m.group(2) == null ? "" : m.group(2).trim();
		int start = 0;
		boolean quoted = false;
		for (int i = 0; i <= list.length() && !list.isEmpty(); i++) {
			if (i == list.length() || list.charAt(i) == ',' && !quoted) {
				arguments.add(list.substring(start, i).trim());
				start = i + 1;
			} else if (list.charAt(i) == '\'') {
				quoted = !quoted;
			}
		}
	}

	/** Runs the call: EXEC with each argument given to the input parameter of its place, a ? its value. */
	public boolean execute() throws SQLException {
		ResultSet inputs = new JdbcDatabaseMetaData(connection).getProcedureColumns(null, null, procedure, null);
		List<String> names = new ArrayList<String>();
		while (inputs.next()) {
			if (inputs.getInt("COLUMN_TYPE") == java.sql.DatabaseMetaData.procedureColumnIn) {
				names.add(inputs.getString("COLUMN_NAME"));
			}
		}
		if (arguments.size() > names.size()) {
			throw new SQLException("The procedure " + procedure + " takes " + names.size() + " arguments, not " + arguments.size() + ".");
		}
		StringBuilder exec = new StringBuilder("EXEC ").append(procedure);
		int marker = 0;
		for (int i = 0; i < arguments.size(); i++) {
			String argument = arguments.get(i);
			if ("?".equals(argument)) {
				argument = literal(marker++);
			}
			exec.append(i == 0 ? " " : ", ").append(names.get(i)).append(" = ").append(argument);
		}
		return execute(exec.toString());
	}

	public <T> T getObject(String p0, Class<T> p1) throws SQLException { throw new SQLFeatureNotSupportedException("getObject"); }
	public <T> T getObject(int p0, Class<T> p1) throws SQLException { throw new SQLFeatureNotSupportedException("getObject"); }
	public Array getArray(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("getArray"); }
	public Array getArray(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("getArray"); }
	public Blob getBlob(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("getBlob"); }
	public Blob getBlob(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("getBlob"); }
	public Clob getClob(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("getClob"); }
	public Clob getClob(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("getClob"); }
	public Date getDate(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("getDate"); }
	public Date getDate(String p0, Calendar p1) throws SQLException { throw new SQLFeatureNotSupportedException("getDate"); }
	public Date getDate(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("getDate"); }
	public Date getDate(int p0, Calendar p1) throws SQLException { throw new SQLFeatureNotSupportedException("getDate"); }
	public NClob getNClob(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("getNClob"); }
	public NClob getNClob(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("getNClob"); }
	public Object getObject(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("getObject"); }
	public Object getObject(String p0, Map<String, Class<?>> p1) throws SQLException { throw new SQLFeatureNotSupportedException("getObject"); }
	public Object getObject(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("getObject"); }
	public Object getObject(int p0, Map<String, Class<?>> p1) throws SQLException { throw new SQLFeatureNotSupportedException("getObject"); }
	public Ref getRef(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("getRef"); }
	public Ref getRef(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("getRef"); }
	public ResultSet executeQuery() throws SQLException { throw new SQLFeatureNotSupportedException("executeQuery"); }
	public ResultSetMetaData getMetaData() throws SQLException { throw new SQLFeatureNotSupportedException("getMetaData"); }
	public RowId getRowId(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("getRowId"); }
	public RowId getRowId(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("getRowId"); }
	public SQLXML getSQLXML(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("getSQLXML"); }
	public SQLXML getSQLXML(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("getSQLXML"); }
	public String getNString(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("getNString"); }
	public String getNString(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("getNString"); }
	public String getString(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("getString"); }
	public String getString(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("getString"); }
	public Time getTime(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("getTime"); }
	public Time getTime(String p0, Calendar p1) throws SQLException { throw new SQLFeatureNotSupportedException("getTime"); }
	public Time getTime(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("getTime"); }
	public Time getTime(int p0, Calendar p1) throws SQLException { throw new SQLFeatureNotSupportedException("getTime"); }
	public Timestamp getTimestamp(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("getTimestamp"); }
	public Timestamp getTimestamp(String p0, Calendar p1) throws SQLException { throw new SQLFeatureNotSupportedException("getTimestamp"); }
	public Timestamp getTimestamp(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("getTimestamp"); }
	public Timestamp getTimestamp(int p0, Calendar p1) throws SQLException { throw new SQLFeatureNotSupportedException("getTimestamp"); }
	public boolean getBoolean(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("getBoolean"); }
	public boolean getBoolean(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("getBoolean"); }
	public boolean wasNull() throws SQLException { throw new SQLFeatureNotSupportedException("wasNull"); }
	public byte getByte(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("getByte"); }
	public byte getByte(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("getByte"); }
	public byte[] getBytes(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("getBytes"); }
	public byte[] getBytes(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("getBytes"); }
	public double getDouble(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("getDouble"); }
	public double getDouble(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("getDouble"); }
	public float getFloat(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("getFloat"); }
	public float getFloat(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("getFloat"); }
	public int executeUpdate() throws SQLException { throw new SQLFeatureNotSupportedException("executeUpdate"); }
	public int getInt(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("getInt"); }
	public int getInt(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("getInt"); }
	public Reader getCharacterStream(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("getCharacterStream"); }
	public Reader getCharacterStream(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("getCharacterStream"); }
	public Reader getNCharacterStream(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("getNCharacterStream"); }
	public Reader getNCharacterStream(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("getNCharacterStream"); }
	public BigDecimal getBigDecimal(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("getBigDecimal"); }
	public BigDecimal getBigDecimal(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("getBigDecimal"); }
	public BigDecimal getBigDecimal(int p0, int p1) throws SQLException { throw new SQLFeatureNotSupportedException("getBigDecimal"); }
	public URL getURL(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("getURL"); }
	public URL getURL(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("getURL"); }
	public long getLong(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("getLong"); }
	public long getLong(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("getLong"); }
	public short getShort(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("getShort"); }
	public short getShort(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("getShort"); }
	public void registerOutParameter(String p0, int p1) throws SQLException { throw new SQLFeatureNotSupportedException("registerOutParameter"); }
	public void registerOutParameter(String p0, int p1, String p2) throws SQLException { throw new SQLFeatureNotSupportedException("registerOutParameter"); }
	public void registerOutParameter(String p0, int p1, int p2) throws SQLException { throw new SQLFeatureNotSupportedException("registerOutParameter"); }
	public void registerOutParameter(int p0, int p1) throws SQLException { throw new SQLFeatureNotSupportedException("registerOutParameter"); }
	public void registerOutParameter(int p0, int p1, String p2) throws SQLException { throw new SQLFeatureNotSupportedException("registerOutParameter"); }
	public void registerOutParameter(int p0, int p1, int p2) throws SQLException { throw new SQLFeatureNotSupportedException("registerOutParameter"); }
	public void setAsciiStream(String p0, InputStream p1) throws SQLException { throw new SQLFeatureNotSupportedException("setAsciiStream"); }
	public void setAsciiStream(String p0, InputStream p1, int p2) throws SQLException { throw new SQLFeatureNotSupportedException("setAsciiStream"); }
	public void setAsciiStream(String p0, InputStream p1, long p2) throws SQLException { throw new SQLFeatureNotSupportedException("setAsciiStream"); }
	public void setBigDecimal(String p0, BigDecimal p1) throws SQLException { throw new SQLFeatureNotSupportedException("setBigDecimal"); }
	public void setBinaryStream(String p0, InputStream p1) throws SQLException { throw new SQLFeatureNotSupportedException("setBinaryStream"); }
	public void setBinaryStream(String p0, InputStream p1, int p2) throws SQLException { throw new SQLFeatureNotSupportedException("setBinaryStream"); }
	public void setBinaryStream(String p0, InputStream p1, long p2) throws SQLException { throw new SQLFeatureNotSupportedException("setBinaryStream"); }
	public void setBlob(String p0, Blob p1) throws SQLException { throw new SQLFeatureNotSupportedException("setBlob"); }
	public void setBlob(String p0, InputStream p1) throws SQLException { throw new SQLFeatureNotSupportedException("setBlob"); }
	public void setBlob(String p0, InputStream p1, long p2) throws SQLException { throw new SQLFeatureNotSupportedException("setBlob"); }
	public void setBoolean(String p0, boolean p1) throws SQLException { throw new SQLFeatureNotSupportedException("setBoolean"); }
	public void setByte(String p0, byte p1) throws SQLException { throw new SQLFeatureNotSupportedException("setByte"); }
	public void setBytes(String p0, byte[] p1) throws SQLException { throw new SQLFeatureNotSupportedException("setBytes"); }
	public void setCharacterStream(String p0, Reader p1) throws SQLException { throw new SQLFeatureNotSupportedException("setCharacterStream"); }
	public void setCharacterStream(String p0, Reader p1, int p2) throws SQLException { throw new SQLFeatureNotSupportedException("setCharacterStream"); }
	public void setCharacterStream(String p0, Reader p1, long p2) throws SQLException { throw new SQLFeatureNotSupportedException("setCharacterStream"); }
	public void setClob(String p0, Clob p1) throws SQLException { throw new SQLFeatureNotSupportedException("setClob"); }
	public void setClob(String p0, Reader p1) throws SQLException { throw new SQLFeatureNotSupportedException("setClob"); }
	public void setClob(String p0, Reader p1, long p2) throws SQLException { throw new SQLFeatureNotSupportedException("setClob"); }
	public void setDate(String p0, Date p1) throws SQLException { throw new SQLFeatureNotSupportedException("setDate"); }
	public void setDate(String p0, Date p1, Calendar p2) throws SQLException { throw new SQLFeatureNotSupportedException("setDate"); }
	public void setDouble(String p0, double p1) throws SQLException { throw new SQLFeatureNotSupportedException("setDouble"); }
	public void setFloat(String p0, float p1) throws SQLException { throw new SQLFeatureNotSupportedException("setFloat"); }
	public void setInt(String p0, int p1) throws SQLException { throw new SQLFeatureNotSupportedException("setInt"); }
	public void setLong(String p0, long p1) throws SQLException { throw new SQLFeatureNotSupportedException("setLong"); }
	public void setNCharacterStream(String p0, Reader p1) throws SQLException { throw new SQLFeatureNotSupportedException("setNCharacterStream"); }
	public void setNCharacterStream(String p0, Reader p1, long p2) throws SQLException { throw new SQLFeatureNotSupportedException("setNCharacterStream"); }
	public void setNClob(String p0, NClob p1) throws SQLException { throw new SQLFeatureNotSupportedException("setNClob"); }
	public void setNClob(String p0, Reader p1) throws SQLException { throw new SQLFeatureNotSupportedException("setNClob"); }
	public void setNClob(String p0, Reader p1, long p2) throws SQLException { throw new SQLFeatureNotSupportedException("setNClob"); }
	public void setNString(String p0, String p1) throws SQLException { throw new SQLFeatureNotSupportedException("setNString"); }
	public void setNull(String p0, int p1) throws SQLException { throw new SQLFeatureNotSupportedException("setNull"); }
	public void setNull(String p0, int p1, String p2) throws SQLException { throw new SQLFeatureNotSupportedException("setNull"); }
	public void setObject(String p0, Object p1) throws SQLException { throw new SQLFeatureNotSupportedException("setObject"); }
	public void setObject(String p0, Object p1, int p2) throws SQLException { throw new SQLFeatureNotSupportedException("setObject"); }
	public void setObject(String p0, Object p1, int p2, int p3) throws SQLException { throw new SQLFeatureNotSupportedException("setObject"); }
	public void setRowId(String p0, RowId p1) throws SQLException { throw new SQLFeatureNotSupportedException("setRowId"); }
	public void setSQLXML(String p0, SQLXML p1) throws SQLException { throw new SQLFeatureNotSupportedException("setSQLXML"); }
	public void setShort(String p0, short p1) throws SQLException { throw new SQLFeatureNotSupportedException("setShort"); }
	public void setString(String p0, String p1) throws SQLException { throw new SQLFeatureNotSupportedException("setString"); }
	public void setTime(String p0, Time p1) throws SQLException { throw new SQLFeatureNotSupportedException("setTime"); }
	public void setTime(String p0, Time p1, Calendar p2) throws SQLException { throw new SQLFeatureNotSupportedException("setTime"); }
	public void setTimestamp(String p0, Timestamp p1) throws SQLException { throw new SQLFeatureNotSupportedException("setTimestamp"); }
	public void setTimestamp(String p0, Timestamp p1, Calendar p2) throws SQLException { throw new SQLFeatureNotSupportedException("setTimestamp"); }
	public void setURL(String p0, URL p1) throws SQLException { throw new SQLFeatureNotSupportedException("setURL"); }
}
