package CalroVia;

import java.math.BigDecimal;
import java.sql.JDBCType;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;

/**
 * The columns of a JdbcResultSet: their names, labels (the alias of the select list, else the name)
 * and types (java.sql.Types codes; the rows hold every value as a string, which the result set reads
 * as its type's class), of no one base table, read-only, their size, precision and nullability not known.
 */
public class JdbcResultSetMetaData implements ResultSetMetaData {
	private final String[] columnNames;
	private final String[] columnLabels;
	private final int[] columnTypes;

	public JdbcResultSetMetaData(String[] columnNames, String[] columnLabels, int[] columnTypes) {
		this.columnNames = columnNames;
		this.columnLabels = columnLabels;
		this.columnTypes = columnTypes;
	}

	public int getColumnCount() throws SQLException {
		return columnNames.length;
	}

	public String getColumnName(int column) throws SQLException {
		return columnNames[checkColumn(column) - 1];
	}

	public String getColumnLabel(int column) throws SQLException {
		return columnLabels[checkColumn(column) - 1];
	}

	public int getColumnType(int column) throws SQLException {
		return columnTypes[checkColumn(column) - 1];
	}

	public String getColumnTypeName(int column) throws SQLException {
		return JDBCType.valueOf(getColumnType(column)).getName();
	}

	public String getColumnClassName(int column) throws SQLException {
		return classOf(getColumnType(column)).getName();
	}

	/**
	 * The class of the values of a java.sql.Types code, as getObject gives them: Integer, Long, Double,
	 * BigDecimal, Boolean, Date, Time, Timestamp, else String.
	 */
	static Class<?> classOf(int type) {
		switch (type) {
			case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT: return Integer.class;
			case Types.BIGINT: return Long.class;
			case Types.DOUBLE: case Types.FLOAT: return Double.class;
			case Types.DECIMAL: return BigDecimal.class;
			case Types.BOOLEAN: return Boolean.class;
			case Types.DATE: return java.sql.Date.class;
			case Types.TIME: return java.sql.Time.class;
			case Types.TIMESTAMP: return java.sql.Timestamp.class;
			default: return String.class;
		}
	}

	private int checkColumn(int column) throws SQLException {
		if (column < 1 || column > columnNames.length) {
			throw new SQLException("The column index " + column + " is out of range 1.." + columnNames.length + ".");
		}
		return column;
	}

	public <T> T unwrap(Class<T> p0) throws SQLException { throw new SQLFeatureNotSupportedException("unwrap"); }
	public String getCatalogName(int p0) throws SQLException { checkColumn(p0); return ""; }
	public String getSchemaName(int p0) throws SQLException { checkColumn(p0); return ""; }
	public String getTableName(int p0) throws SQLException { checkColumn(p0); return ""; }
	public boolean isAutoIncrement(int p0) throws SQLException { checkColumn(p0); return false; }
	public boolean isCaseSensitive(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("isCaseSensitive"); }
	public boolean isCurrency(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("isCurrency"); }
	public boolean isDefinitelyWritable(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("isDefinitelyWritable"); }
	public boolean isReadOnly(int p0) throws SQLException { checkColumn(p0); return true; }
	public boolean isSearchable(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("isSearchable"); }
	public boolean isSigned(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("isSigned"); }
	public boolean isWrapperFor(Class<?> p0) throws SQLException { throw new SQLFeatureNotSupportedException("isWrapperFor"); }
	public boolean isWritable(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("isWritable"); }
	public int getColumnDisplaySize(int p0) throws SQLException { checkColumn(p0); return 0; }
	public int getPrecision(int p0) throws SQLException { checkColumn(p0); return 0; }
	public int getScale(int p0) throws SQLException { checkColumn(p0); return 0; }
	public int isNullable(int p0) throws SQLException { checkColumn(p0); return columnNullableUnknown; }
}
