/*
 * Supplies a fixed table of SQL type descriptors for a Connection2 and maps a column to a native
 * type name. getDataTypeName first checks the cached SupportNativeDataType flag from the owner
 * connection. It then checks the column's own SystemDataType attribute, and finally the table from
 * getTypeInfo, which is withheld for the odbc product. setOwner and setProductName must therefore
 * be called before the first lookup. supportsDataType and convertValue return fixed false and null
 * results.
 */
package CalroVia;

public class SqlTypeInfoProvider implements SqlTypeInfo, ProductNameAware {
	/**
	 * The connection whose SupportNativeDataType property feeds isNativeDataTypeSupported; that
	 * property is read only on the first check.
	 */
	private Connection2 owner;
	/**
	 * Null means the flag has not been read yet; once it is set, this instance never resets it.
	 */
	private Boolean supportsNativeTypes;

	public SqlTypeInfoProvider() {
	}

	@Override
	public void setOwner(Connection2 owner) {
		this.owner = owner;
	}

	@Override
	public Connection2 getOwner() {
		return owner;
	}

	@Override
	public void setProductName(String product) {
		productName = product;
	}

	public String getProductName() {
		return productName;
	}

	/**
	 * Set through ProductNameAware; only the value odbc changes behaviour, in getTypeInfo.
	 */
	private String productName;

	@Override
	public ColumnDescriptor[] getTypeInfo() {
		// The match ignores case, so ODBC or Odbc also returns null instead of a type table.
		if (StringUtils.equalsIgnoreCase("odbc", productName))
			return null;

		// Every call builds a new array of 16 new descriptors, so changing a returned entry does
		// not affect later calls.
		return new ColumnDescriptor[] {
				new ColumnDescriptor(
						"tinyint",
						-6,
						3,
						null,
						null,
						null,
						1,
						Boolean.valueOf(false),
						2,
						Boolean.valueOf(false),
						Boolean.valueOf(false),
						Boolean.valueOf(false),
						"tinyint",
						Integer.valueOf(0),
						Integer.valueOf(0),
						null,
						Integer.valueOf(10)),
				new ColumnDescriptor(
						"smallint",
						5,
						5,
						null,
						null,
						null,
						1,
						Boolean.valueOf(false),
						2,
						Boolean.valueOf(false),
						Boolean.valueOf(false),
						Boolean.valueOf(false),
						"smallint",
						Integer.valueOf(0),
						Integer.valueOf(0),
						null,
						Integer.valueOf(10)),
				new ColumnDescriptor(
						"int",
						4,
						10,
						null,
						null,
						null,
						1,
						Boolean.valueOf(false),
						2,
						Boolean.valueOf(false),
						Boolean.valueOf(false),
						Boolean.valueOf(false),
						"int",
						Integer.valueOf(0),
						Integer.valueOf(0),
						null,
						Integer.valueOf(10)),
				new ColumnDescriptor(
						"bigint",
						-5,
						19,
						null,
						null,
						null,
						1,
						Boolean.valueOf(false),
						2,
						Boolean.valueOf(false),
						Boolean.valueOf(false),
						Boolean.valueOf(false),
						"bigint",
						Integer.valueOf(0),
						Integer.valueOf(0),
						null,
						Integer.valueOf(10)),
				new ColumnDescriptor(
						"float",
						6,
						7,
						null,
						null,
						null,
						1,
						Boolean.valueOf(false),
						2,
						Boolean.valueOf(false),
						Boolean.valueOf(false),
						Boolean.valueOf(false),
						"float",
						null,
						null,
						null,
						Integer.valueOf(2)),
				new ColumnDescriptor(
						"double",
						8,
						15,
						null,
						null,
						null,
						1,
						Boolean.valueOf(false),
						2,
						Boolean.valueOf(false),
						Boolean.valueOf(false),
						Boolean.valueOf(false),
						"double",
						null,
						null,
						null,
						Integer.valueOf(10)),
				new ColumnDescriptor(
						"numeric",
						2,
						38,
						null,
						null,
						null,
						1,
						Boolean.valueOf(false),
						2,
						Boolean.valueOf(false),
						Boolean.valueOf(false),
						Boolean.valueOf(false),
						"numeric",
						Integer.valueOf(0),
						Integer.valueOf(38),
						null,
						Integer.valueOf(10)),
				new ColumnDescriptor(
						"decimal",
						3,
						38,
						null,
						null,
						null,
						1,
						Boolean.valueOf(false),
						2,
						Boolean.valueOf(false),
						Boolean.valueOf(false),
						Boolean.valueOf(false),
						"decimal",
						Integer.valueOf(0),
						Integer.valueOf(38),
						null,
						Integer.valueOf(10)),
				new ColumnDescriptor(
						"bit",
						16,
						1,
						null,
						null,
						null,
						1,
						Boolean.valueOf(false),
						2,
						null,
						Boolean.valueOf(false),
						null,
						"bit",
						Integer.valueOf(0),
						Integer.valueOf(0),
						null,
						null),
				new ColumnDescriptor(
						"date",
						91,
						10,
						"'",
						"'",
						null,
						1,
						Boolean.valueOf(false),
						3,
						null,
						Boolean.valueOf(false),
						null,
						"date",
						null,
						Integer.valueOf(0),
						Integer.valueOf(1),
						null),
				new ColumnDescriptor(
						"datetime",
						93,
						27,
						"'",
						"'",
						null,
						1,
						Boolean.valueOf(false),
						3,
						null,
						Boolean.valueOf(false),
						null,
						"datetime",
						Integer.valueOf(0),
						Integer.valueOf(7),
						Integer.valueOf(3),
						null),
				new ColumnDescriptor(
						"time",
						92,
						16,
						"'",
						"'",
						null,
						1,
						Boolean.valueOf(false),
						3,
						null,
						Boolean.valueOf(false),
						null,
						"time",
						Integer.valueOf(0),
						Integer.valueOf(7),
						Integer.valueOf(0),
						null),
				new ColumnDescriptor(
						"varchar",
						12,
						2000,
						"'",
						"'",
						null,
						1,
						Boolean.valueOf(false),
						3,
						null,
						Boolean.valueOf(false),
						null,
						"varchar",
						null,
						null,
						null,
						null),
				new ColumnDescriptor(
						"char",
						1,
						2000,
						"'",
						"'",
						null,
						1,
						Boolean.valueOf(false),
						3,
						null,
						Boolean.valueOf(false),
						null,
						"char",
						null,
						null,
						null,
						null),
				new ColumnDescriptor(
						"binary",
						-2,
						2000,
						null,
						null,
						null,
						1,
						Boolean.valueOf(false),
						2,
						null,
						Boolean.valueOf(false),
						null,
						"binary",
						null,
						null,
						null,
						null),
				new ColumnDescriptor(
						"uuid",
						66647,
						2000,
						null,
						null,
						null,
						1,
						Boolean.valueOf(false),
						2,
						null,
						Boolean.valueOf(false),
						null,
						"binary",
						null,
						null,
						null,
						null) };
	}

	@Override
	public String getDataTypeName(ColumnInfo column) {
		// When native types are off, neither the SystemDataType attribute nor the type table is
		// consulted.
		if (!isNativeDataTypeSupported()) {
			return null;
		}
		// An explicit SystemDataType attribute on the column takes precedence over the table
		// lookup.
		String mappedName = column.getAttribute("SystemDataType");
		if (mappedName != null) {
			return mappedName;
		}
		// A linear search returns the first descriptor whose dataType equals the column's; no
		// match, or the odbc case where getTypeInfo returns null, gives null.
		ColumnDescriptor[] supportedTypes = getTypeInfo();
		if (supportedTypes != null) {
			for (int i = 0; i < supportedTypes.length; i++)
				if (column.getDataType() == supportedTypes[i].dataType)
					return supportedTypes[i].typeName;
		}
		return null;
	}

	/**
	 * Reports every data type as unsupported, whatever column or data group is passed.
	 */
	@Override
	public boolean supportsDataType(ColumnInfo columnInfo, int dataGroup) {
		return false;
	}

	/**
	 * Performs no conversion and returns null for any value, column and direction.
	 */
	@Override
	public Object convertValue(
			Object value,
			ColumnInfo columnInfo,
			int direction) {
		return null;
	}

	/**
	 * Reads SupportNativeDataType from the owner once and caches it; a null owner or any exception
	 * from the lookup caches false, so a later setOwner or property change is not seen.
	 */
	protected boolean isNativeDataTypeSupported() {
		if (supportsNativeTypes == null) {
			try {
				String s = owner.getProperty(
						"SupportNativeDataType");
				supportsNativeTypes = Boolean.valueOf(
						StringUtils.toBoolean(s, false));
			} catch (Exception ex) {
				supportsNativeTypes = Boolean.valueOf(false);
			}
		}
		return supportsNativeTypes.booleanValue();
	}
}
