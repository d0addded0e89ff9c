package CalroVia;

/**
 * The data types a connection offers: the rows of DatabaseMetaData.getTypeInfo and the native
 * type name of a column.
 */
public interface SqlTypeInfo {
	void setOwner(Connection2 owner);

	Connection2 getOwner();

	ColumnDescriptor[] getTypeInfo();

	String getDataTypeName(ColumnInfo column);

	boolean supportsDataType(ColumnInfo columnInfo, int dataGroup);

	Object convertValue(Object value, ColumnInfo columnInfo, int direction);
}
