package CalroVia;

/**
 * One data type of getTypeInfo: its fields are the columns of DatabaseMetaData.getTypeInfo.
 */
public class ColumnDescriptor {
	public final String typeName;
	public final int dataType;
	public final int precision;
	public final String literalPrefix;
	public final String literalSuffix;
	public final String createParams;
	public final int nullable;
	public final Boolean caseSensitive;
	public final int searchable;
	public final Boolean unsigned;
	public final Boolean fixedPrecScale;
	public final Boolean autoIncrement;
	public final String localTypeName;
	public final Integer minimumScale;
	public final Integer maximumScale;
	public final Integer sqlDatetimeSub;
	public final Integer numPrecRadix;

	public ColumnDescriptor(String typeName, int dataType, int precision, String literalPrefix, String literalSuffix,
			String createParams, int nullable, Boolean caseSensitive, int searchable, Boolean unsigned,
			Boolean fixedPrecScale, Boolean autoIncrement, String localTypeName, Integer minimumScale,
			Integer maximumScale, Integer sqlDatetimeSub, Integer numPrecRadix) {
		this.typeName = typeName;
		this.dataType = dataType;
		this.precision = precision;
		this.literalPrefix = literalPrefix;
		this.literalSuffix = literalSuffix;
		this.createParams = createParams;
		this.nullable = nullable;
		this.caseSensitive = caseSensitive;
		this.searchable = searchable;
		this.unsigned = unsigned;
		this.fixedPrecScale = fixedPrecScale;
		this.autoIncrement = autoIncrement;
		this.localTypeName = localTypeName;
		this.minimumScale = minimumScale;
		this.maximumScale = maximumScale;
		this.sqlDatetimeSub = sqlDatetimeSub;
		this.numPrecRadix = numPrecRadix;
	}
}
