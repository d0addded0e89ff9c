/*
 * java.sql.Array over an in-memory list that is held without copying. Every getArray variant goes
 * through sliceElements, which takes a 1-based index and a count, clamps the end to the list size
 * and returns a typed array chosen from the JDBC base type. Type maps are ignored, and every
 * ResultSet view throws UnsupportedOperationException.
 */
package CalroVia;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;
import java.util.Map;

class SqlArrayImpl implements Array {
	private final List<Object> elements;
	private final int baseType;
	private final String baseTypeName;

	public SqlArrayImpl(int baseType, String baseTypeName, List<Object> elements) {
		this.baseType = baseType;
		this.baseTypeName = baseTypeName;
		this.elements = elements;
	}

	@Override
	public String getBaseTypeName() throws SQLException {
		return baseTypeName;
	}

	@Override
	public int getBaseType() throws SQLException {
		return baseType;
	}

	@Override
	public Object getArray() throws SQLException {
		// An empty list gives sliceElements(1, 0), whose start and end are both 0, so an empty
		// array is returned.
		return sliceElements(1, elements.size());
	}

	@Override
	public Object getArray(Map<String, Class<?>> map) throws SQLException {
		return sliceElements(1, elements.size());
	}

	@Override
	public Object getArray(long index, int count) throws SQLException {
		return sliceElements(index, count);
	}

	@Override
	public Object getArray(long index, int count, Map<String, Class<?>> map) throws SQLException {
		return sliceElements(index, count);
	}

	@Override
	public ResultSet getResultSet() throws SQLException {
		throw new UnsupportedOperationException("ResultSet is not supported");
	}

	@Override
	public ResultSet getResultSet(Map<String, Class<?>> map) throws SQLException {
		throw new UnsupportedOperationException("ResultSet is not supported");
	}

	@Override
	public ResultSet getResultSet(long index, int count) throws SQLException {
		throw new UnsupportedOperationException("ResultSet is not supported");
	}

	@Override
	public ResultSet getResultSet(long index, int count, Map<String, Class<?>> map) throws SQLException {
		throw new UnsupportedOperationException("ResultSet is not supported");
	}

	@Override
	public void free() throws SQLException {
		// This clears the caller's own list, since it was not copied. Later getArray calls return
		// empty arrays.
		elements.clear();
	}

	@Override
	public String toString() {
		return elements.toString();
	}

	/**
	 * With 5 elements, index 2 and count 10 give start 1 and end min(11, 5) = 5, so elements 2..5.
	 * Index 0 gives start -1 and throws SQLException. A negative count puts the end before the
	 * start, and subList then throws IllegalArgumentException.
	 */
	private Object sliceElements(long index, int count) throws SQLException {
		int startIndex = (int) index - 1;
		int toIndex = Math.min(startIndex + count, elements.size());

		if (startIndex < 0 || toIndex > elements.size())
			throw new SQLException("Index out of bounds");

		List<Object> resultList = elements;
		// A request covering the whole list uses the list itself and skips the subList view.
		if (!(startIndex == 0 && toIndex == elements.size())) {
			resultList = elements.subList(startIndex, toIndex);
		}

		// toArray into a typed array throws ArrayStoreException when an element's class does not
		// fit, for example an Integer in a VARCHAR array. Unlisted types fall back to Object[].
		switch (baseType) {
		case Types.LONGVARCHAR:
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.CLOB:
			return resultList.toArray(new String[0]);
		case Types.BOOLEAN:
			return resultList.toArray(new Boolean[0]);
		case Types.TINYINT:
			return resultList.toArray(new Byte[0]);
		case Types.SMALLINT:
			return resultList.toArray(new Short[0]);
		case Types.INTEGER:
			return resultList.toArray(new Integer[0]);
		case Types.BIGINT:
			return resultList.toArray(new Long[0]);
		case Types.FLOAT:
			return resultList.toArray(new Float[0]);
		case Types.DOUBLE:
			return resultList.toArray(new Double[0]);
		case Types.NUMERIC:
		case Types.DECIMAL:
			return resultList.toArray(new BigDecimal[0]);
		case Types.DATE:
			return resultList.toArray(new Date[0]);
		case Types.TIME:
			return resultList.toArray(new Time[0]);
		case Types.TIMESTAMP:
			return resultList.toArray(new Timestamp[0]);
		default:
			return resultList.toArray();
		}

	}
}
