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
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLType;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * The java.sql.ResultSet of a statement: the rows (records) that the script gave back,
 * read forward only, with the values of the columns the statement selected, each read as its
 * column's type (an empty value of a column that is not text is NULL).
 */
public class JdbcResultSet implements ResultSet {
	private final Statement statement;
	private final String[] columnNames;
	private final String[] columnLabels;
	private final int[] columnTypes;
	private final List<ChoiceRecord> rows;
	private int rowIndex = -1;
	private boolean lastWasNull = false;
	private boolean closed = false;

	public JdbcResultSet(String[] columnNames, String[] columnLabels, List<ChoiceRecord> rows) {
		this(null, columnNames, columnLabels, null, rows);
	}

	/**
	 * @param statement the statement that made the result, or null (DatabaseMetaData's)
	 * @param columnTypes the java.sql.Types code of each column, or null: all VARCHAR
	 */
	public JdbcResultSet(Statement statement, String[] columnNames, String[] columnLabels, int[] columnTypes, List<ChoiceRecord> rows) {
		this.statement = statement;
		this.columnNames = columnNames;
		this.columnLabels = columnLabels;
		this.columnTypes = columnTypes != null ? columnTypes : new int[columnNames.length];
		if (columnTypes == null) {
			Arrays.fill(this.columnTypes, Types.VARCHAR);
		}
		this.rows = rows;
	}

	public boolean next() throws SQLException {
		checkOpen();
		if (rowIndex < rows.size()) {
			rowIndex++;
		}
		return rowIndex < rows.size();
	}

	public void close() throws SQLException {
		closed = true;
	}

	public boolean isClosed() throws SQLException {
		return closed;
	}

	public boolean wasNull() throws SQLException {
		return lastWasNull;
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		checkOpen();
		return new JdbcResultSetMetaData(columnNames, columnLabels, columnTypes);
	}

	public int findColumn(String columnLabel) throws SQLException {
		checkOpen();
		for (int i = 0; i < columnLabels.length; i++) {
			if (columnLabels[i].equalsIgnoreCase(columnLabel)) {
				return i + 1;
			}
		}
		for (int i = 0; i < columnNames.length; i++) {
			if (columnNames[i].equalsIgnoreCase(columnLabel)) {
				return i + 1;
			}
		}
		throw new SQLException("The column '" + columnLabel + "' is not in the result.");
	}

	public String getString(int columnIndex) throws SQLException {
		checkOpen();
		if (rowIndex < 0 || rowIndex >= rows.size()) {
			throw new SQLException("The result set is not on a row.");
		}
		if (columnIndex < 1 || columnIndex > columnNames.length) {
			throw new SQLException("The column index " + columnIndex + " is out of range 1.." + columnNames.length + ".");
		}
		// the row holds the column under its label (alias) or, without one, under its name
		String value = valueOf(rows.get(rowIndex), columnLabels[columnIndex - 1]);
		if (value == null && !columnLabels[columnIndex - 1].equals(columnNames[columnIndex - 1])) {
			value = valueOf(rows.get(rowIndex), columnNames[columnIndex - 1]);
		}
		if (value != null && value.isEmpty() && columnTypes[columnIndex - 1] != Types.VARCHAR) {
			value = null;
		}
		lastWasNull = value == null;
		return value;
	}

	public String getString(String columnLabel) throws SQLException {
		return getString(findColumn(columnLabel));
	}

	public Object getObject(int columnIndex) throws SQLException {
		return read(columnIndex, null);
	}

	public Object getObject(String columnLabel) throws SQLException {
		return getObject(findColumn(columnLabel));
	}

	public int getInt(int columnIndex) throws SQLException {
		Object value = read(columnIndex, Integer.class);
		return value == null ? 0 : (Integer) value;
	}

	public int getInt(String columnLabel) throws SQLException {
		return getInt(findColumn(columnLabel));
	}

	public long getLong(int columnIndex) throws SQLException {
		Object value = read(columnIndex, Long.class);
		return value == null ? 0 : (Long) value;
	}

	public double getDouble(int columnIndex) throws SQLException {
		Object value = read(columnIndex, Double.class);
		return value == null ? 0 : (Double) value;
	}

	/**
	 * The value of the column as a class: Integer, Long, Double, BigDecimal, Boolean, Date, Time,
	 * Timestamp or String; null (the class of the column's type, as JdbcResultSetMetaData.classOf
	 * gives it) for getObject. A value that is not one of the class is refused.
	 */
	private Object read(int columnIndex, Class<?> type) throws SQLException {
		String value = getString(columnIndex);
		if (value == null) {
			return null;
		}
		type = type != null ? type : JdbcResultSetMetaData.classOf(columnTypes[columnIndex - 1]);
		String text = value.trim();
		try {
			switch (type.getSimpleName()) {
				case "Integer": return Integer.valueOf(text);
				case "Long": return Long.valueOf(text);
				case "Double": return Double.valueOf(text);
				case "BigDecimal": return new BigDecimal(text);
				case "Boolean":
					if (!text.equalsIgnoreCase("true") && !text.equals("1") && !text.equalsIgnoreCase("false") && !text.equals("0")) {
						throw new IllegalArgumentException(text);
					}
					return text.equalsIgnoreCase("true") || text.equals("1");
				case "Date": return text.length() > 10 ? new Date(Timestamp.valueOf(text).getTime()) : Date.valueOf(text);
				case "Time": return text.length() > 8 ? new Time(Timestamp.valueOf(text).getTime()) : Time.valueOf(text);
				case "Timestamp": return text.length() == 10 ? new Timestamp(Date.valueOf(text).getTime()) : Timestamp.valueOf(text);
				default: return value;
			}
		} catch (IllegalArgumentException e) {
			throw new SQLException("The value '" + value + "' of column " + columnLabels[columnIndex - 1] + " can't be read as " + type.getSimpleName() + ".", e);
		}
	}

	/**
	 * The value of an attribute of the row; names are matched without regard to case
	 * when the exact name is not there.
	 */
	private static String valueOf(ChoiceRecord row, String name) {
		String value = row.getValue(name);
		if (value == null) {
			for (String other : row.getNames()) {
				if (other.equalsIgnoreCase(name)) {
					return row.getValue(other);
				}
			}
		}
		return value;
	}

	private void checkOpen() throws SQLException {
		if (closed) {
			throw new SQLException("The result set is closed.");
		}
	}

	public <T> T getObject(String p0, Class<T> p1) throws SQLException { throw new SQLFeatureNotSupportedException("getObject"); }
	public <T> T getObject(int p0, Class<T> p1) throws SQLException { throw new SQLFeatureNotSupportedException("getObject"); }
	public <T> T unwrap(Class<T> p0) throws SQLException { throw new SQLFeatureNotSupportedException("unwrap"); }
	public Array getArray(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("getArray"); }
	public Array getArray(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("getArray"); }
	public BigDecimal getBigDecimal(String columnLabel) throws SQLException { return getBigDecimal(findColumn(columnLabel)); }
	public BigDecimal getBigDecimal(String p0, int p1) throws SQLException { throw new SQLFeatureNotSupportedException("getBigDecimal"); }
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException { return (BigDecimal) read(columnIndex, BigDecimal.class); }
	public BigDecimal getBigDecimal(int p0, int p1) throws SQLException { throw new SQLFeatureNotSupportedException("getBigDecimal"); }
	public Blob getBlob(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("getBlob"); }
	public Blob getBlob(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("getBlob"); }
	public Clob getClob(String columnLabel) throws SQLException { return getClob(findColumn(columnLabel)); }
	public Clob getClob(int columnIndex) throws SQLException {
		String value = getString(columnIndex);
		return value == null ? null : new CharArrayClob(value.toCharArray());
	}
	public Date getDate(String columnLabel) throws SQLException { return getDate(findColumn(columnLabel)); }
	public Date getDate(String p0, Calendar p1) throws SQLException { throw new SQLFeatureNotSupportedException("getDate"); }
	public Date getDate(int columnIndex) throws SQLException { return (Date) read(columnIndex, Date.class); }
	public Date getDate(int p0, Calendar p1) throws SQLException { throw new SQLFeatureNotSupportedException("getDate"); }
	public InputStream getAsciiStream(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("getAsciiStream"); }
	public InputStream getAsciiStream(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("getAsciiStream"); }
	public InputStream getBinaryStream(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("getBinaryStream"); }
	public InputStream getBinaryStream(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("getBinaryStream"); }
	public InputStream getUnicodeStream(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("getUnicodeStream"); }
	public InputStream getUnicodeStream(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("getUnicodeStream"); }
	public NClob getNClob(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("getNClob"); }
	public NClob getNClob(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("getNClob"); }
	public Object getObject(String p0, Map<String, Class<?>> p1) throws SQLException { throw new SQLFeatureNotSupportedException("getObject"); }
	public Object getObject(int p0, Map<String, Class<?>> p1) throws SQLException { throw new SQLFeatureNotSupportedException("getObject"); }
	public Reader getCharacterStream(String columnLabel) throws SQLException { return getCharacterStream(findColumn(columnLabel)); }
	public Reader getCharacterStream(int columnIndex) throws SQLException {
		Clob value = getClob(columnIndex);
		return value == null ? null : value.getCharacterStream();
	}
	public Reader getNCharacterStream(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("getNCharacterStream"); }
	public Reader getNCharacterStream(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("getNCharacterStream"); }
	public Ref getRef(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("getRef"); }
	public Ref getRef(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("getRef"); }
	public RowId getRowId(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("getRowId"); }
	public RowId getRowId(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("getRowId"); }
	public SQLWarning getWarnings() throws SQLException { return null; }
	public SQLXML getSQLXML(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("getSQLXML"); }
	public SQLXML getSQLXML(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("getSQLXML"); }
	public Statement getStatement() throws SQLException { return statement; }
	public String getCursorName() throws SQLException { throw new SQLFeatureNotSupportedException("getCursorName"); }
	public String getNString(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("getNString"); }
	public String getNString(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("getNString"); }
	public Time getTime(String columnLabel) throws SQLException { return getTime(findColumn(columnLabel)); }
	public Time getTime(String p0, Calendar p1) throws SQLException { throw new SQLFeatureNotSupportedException("getTime"); }
	public Time getTime(int columnIndex) throws SQLException { return (Time) read(columnIndex, Time.class); }
	public Time getTime(int p0, Calendar p1) throws SQLException { throw new SQLFeatureNotSupportedException("getTime"); }
	public Timestamp getTimestamp(String columnLabel) throws SQLException { return getTimestamp(findColumn(columnLabel)); }
	public Timestamp getTimestamp(String p0, Calendar p1) throws SQLException { throw new SQLFeatureNotSupportedException("getTimestamp"); }
	public Timestamp getTimestamp(int columnIndex) throws SQLException { return (Timestamp) read(columnIndex, Timestamp.class); }
	public Timestamp getTimestamp(int p0, Calendar p1) throws SQLException { throw new SQLFeatureNotSupportedException("getTimestamp"); }
	public URL getURL(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("getURL"); }
	public URL getURL(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("getURL"); }
	public boolean absolute(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("absolute"); }
	public boolean first() throws SQLException { throw new SQLFeatureNotSupportedException("first"); }
	public boolean getBoolean(String columnLabel) throws SQLException { return getBoolean(findColumn(columnLabel)); }
	public boolean getBoolean(int columnIndex) throws SQLException { return Boolean.TRUE.equals(read(columnIndex, Boolean.class)); }
	public boolean isAfterLast() throws SQLException { throw new SQLFeatureNotSupportedException("isAfterLast"); }
	public boolean isBeforeFirst() throws SQLException { throw new SQLFeatureNotSupportedException("isBeforeFirst"); }
	public boolean isFirst() throws SQLException { throw new SQLFeatureNotSupportedException("isFirst"); }
	public boolean isLast() throws SQLException { throw new SQLFeatureNotSupportedException("isLast"); }
	public boolean isWrapperFor(Class<?> p0) throws SQLException { throw new SQLFeatureNotSupportedException("isWrapperFor"); }
	public boolean last() throws SQLException { throw new SQLFeatureNotSupportedException("last"); }
	public boolean previous() throws SQLException { throw new SQLFeatureNotSupportedException("previous"); }
	public boolean relative(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("relative"); }
	public boolean rowDeleted() throws SQLException { throw new SQLFeatureNotSupportedException("rowDeleted"); }
	public boolean rowInserted() throws SQLException { throw new SQLFeatureNotSupportedException("rowInserted"); }
	public boolean rowUpdated() throws SQLException { throw new SQLFeatureNotSupportedException("rowUpdated"); }
	public byte getByte(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("getByte"); }
	public byte getByte(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("getByte"); }
	public byte[] getBytes(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("getBytes"); }
	public byte[] getBytes(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("getBytes"); }
	public double getDouble(String columnLabel) throws SQLException { return getDouble(findColumn(columnLabel)); }
	public float getFloat(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("getFloat"); }
	public float getFloat(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("getFloat"); }
	public int getConcurrency() throws SQLException { return CONCUR_READ_ONLY; }
	public int getFetchDirection() throws SQLException { throw new SQLFeatureNotSupportedException("getFetchDirection"); }
	public int getFetchSize() throws SQLException { return statement == null ? 0 : statement.getFetchSize(); }
	public int getHoldability() throws SQLException { throw new SQLFeatureNotSupportedException("getHoldability"); }
	public int getRow() throws SQLException { throw new SQLFeatureNotSupportedException("getRow"); }
	public int getType() throws SQLException { return TYPE_FORWARD_ONLY; }
	public long getLong(String columnLabel) throws SQLException { return getLong(findColumn(columnLabel)); }
	public short getShort(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("getShort"); }
	public short getShort(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("getShort"); }
	public void afterLast() throws SQLException { throw new SQLFeatureNotSupportedException("afterLast"); }
	public void beforeFirst() throws SQLException { throw new SQLFeatureNotSupportedException("beforeFirst"); }
	public void cancelRowUpdates() throws SQLException { throw new SQLFeatureNotSupportedException("cancelRowUpdates"); }
	public void clearWarnings() throws SQLException { throw new SQLFeatureNotSupportedException("clearWarnings"); }
	public void deleteRow() throws SQLException { throw new SQLFeatureNotSupportedException("deleteRow"); }
	public void insertRow() throws SQLException { throw new SQLFeatureNotSupportedException("insertRow"); }
	public void moveToCurrentRow() throws SQLException { throw new SQLFeatureNotSupportedException("moveToCurrentRow"); }
	public void moveToInsertRow() throws SQLException { throw new SQLFeatureNotSupportedException("moveToInsertRow"); }
	public void refreshRow() throws SQLException { throw new SQLFeatureNotSupportedException("refreshRow"); }
	public void setFetchDirection(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("setFetchDirection"); }
	public void setFetchSize(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("setFetchSize"); }
	public void updateArray(String p0, Array p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateArray"); }
	public void updateArray(int p0, Array p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateArray"); }
	public void updateAsciiStream(String p0, InputStream p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateAsciiStream"); }
	public void updateAsciiStream(String p0, InputStream p1, int p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateAsciiStream"); }
	public void updateAsciiStream(String p0, InputStream p1, long p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateAsciiStream"); }
	public void updateAsciiStream(int p0, InputStream p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateAsciiStream"); }
	public void updateAsciiStream(int p0, InputStream p1, int p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateAsciiStream"); }
	public void updateAsciiStream(int p0, InputStream p1, long p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateAsciiStream"); }
	public void updateBigDecimal(String p0, BigDecimal p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateBigDecimal"); }
	public void updateBigDecimal(int p0, BigDecimal p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateBigDecimal"); }
	public void updateBinaryStream(String p0, InputStream p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateBinaryStream"); }
	public void updateBinaryStream(String p0, InputStream p1, int p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateBinaryStream"); }
	public void updateBinaryStream(String p0, InputStream p1, long p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateBinaryStream"); }
	public void updateBinaryStream(int p0, InputStream p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateBinaryStream"); }
	public void updateBinaryStream(int p0, InputStream p1, int p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateBinaryStream"); }
	public void updateBinaryStream(int p0, InputStream p1, long p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateBinaryStream"); }
	public void updateBlob(String p0, Blob p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateBlob"); }
	public void updateBlob(String p0, InputStream p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateBlob"); }
	public void updateBlob(String p0, InputStream p1, long p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateBlob"); }
	public void updateBlob(int p0, Blob p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateBlob"); }
	public void updateBlob(int p0, InputStream p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateBlob"); }
	public void updateBlob(int p0, InputStream p1, long p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateBlob"); }
	public void updateBoolean(String p0, boolean p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateBoolean"); }
	public void updateBoolean(int p0, boolean p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateBoolean"); }
	public void updateByte(String p0, byte p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateByte"); }
	public void updateByte(int p0, byte p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateByte"); }
	public void updateBytes(String p0, byte[] p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateBytes"); }
	public void updateBytes(int p0, byte[] p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateBytes"); }
	public void updateCharacterStream(String p0, Reader p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateCharacterStream"); }
	public void updateCharacterStream(String p0, Reader p1, int p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateCharacterStream"); }
	public void updateCharacterStream(String p0, Reader p1, long p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateCharacterStream"); }
	public void updateCharacterStream(int p0, Reader p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateCharacterStream"); }
	public void updateCharacterStream(int p0, Reader p1, int p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateCharacterStream"); }
	public void updateCharacterStream(int p0, Reader p1, long p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateCharacterStream"); }
	public void updateClob(String p0, Clob p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateClob"); }
	public void updateClob(String p0, Reader p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateClob"); }
	public void updateClob(String p0, Reader p1, long p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateClob"); }
	public void updateClob(int p0, Clob p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateClob"); }
	public void updateClob(int p0, Reader p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateClob"); }
	public void updateClob(int p0, Reader p1, long p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateClob"); }
	public void updateDate(String p0, Date p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateDate"); }
	public void updateDate(int p0, Date p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateDate"); }
	public void updateDouble(String p0, double p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateDouble"); }
	public void updateDouble(int p0, double p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateDouble"); }
	public void updateFloat(String p0, float p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateFloat"); }
	public void updateFloat(int p0, float p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateFloat"); }
	public void updateInt(String p0, int p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateInt"); }
	public void updateInt(int p0, int p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateInt"); }
	public void updateLong(String p0, long p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateLong"); }
	public void updateLong(int p0, long p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateLong"); }
	public void updateNCharacterStream(String p0, Reader p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateNCharacterStream"); }
	public void updateNCharacterStream(String p0, Reader p1, long p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateNCharacterStream"); }
	public void updateNCharacterStream(int p0, Reader p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateNCharacterStream"); }
	public void updateNCharacterStream(int p0, Reader p1, long p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateNCharacterStream"); }
	public void updateNClob(String p0, NClob p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateNClob"); }
	public void updateNClob(String p0, Reader p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateNClob"); }
	public void updateNClob(String p0, Reader p1, long p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateNClob"); }
	public void updateNClob(int p0, NClob p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateNClob"); }
	public void updateNClob(int p0, Reader p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateNClob"); }
	public void updateNClob(int p0, Reader p1, long p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateNClob"); }
	public void updateNString(String p0, String p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateNString"); }
	public void updateNString(int p0, String p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateNString"); }
	public void updateNull(String p0) throws SQLException { throw new SQLFeatureNotSupportedException("updateNull"); }
	public void updateNull(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("updateNull"); }
	public void updateObject(String p0, Object p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateObject"); }
	public void updateObject(String p0, Object p1, int p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateObject"); }
	public void updateObject(int p0, Object p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateObject"); }
	public void updateObject(int p0, Object p1, int p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateObject"); }
	public void updateRef(String p0, Ref p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateRef"); }
	public void updateRef(int p0, Ref p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateRef"); }
	public void updateRow() throws SQLException { throw new SQLFeatureNotSupportedException("updateRow"); }
	public void updateRowId(String p0, RowId p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateRowId"); }
	public void updateRowId(int p0, RowId p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateRowId"); }
	public void updateSQLXML(String p0, SQLXML p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateSQLXML"); }
	public void updateSQLXML(int p0, SQLXML p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateSQLXML"); }
	public void updateShort(String p0, short p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateShort"); }
	public void updateShort(int p0, short p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateShort"); }
	public void updateString(String p0, String p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateString"); }
	public void updateString(int p0, String p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateString"); }
	public void updateTime(String p0, Time p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateTime"); }
	public void updateTime(int p0, Time p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateTime"); }
	public void updateTimestamp(String p0, Timestamp p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateTimestamp"); }
	public void updateTimestamp(int p0, Timestamp p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateTimestamp"); }
}
