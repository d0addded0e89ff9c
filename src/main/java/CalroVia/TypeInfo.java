package CalroVia;

/**
 * One data type of a database as a data access lists it (the rows of DatabaseMetaData.getTypeInfo
 * and the access's own mappings): its names, JDBC type codes, precision, the format and parameters
 * of its CREATE TABLE text, its literal quotes and flags.
 */
public class TypeInfo
{
  public String typeName;
  public String localTypeName;
  public String sqlTypeName;
  public String lookupName;
  public int dataType;
  public int realDataType;
  public int precision;
  public String defaultPrecision;
  public String defaultScale;
  public String createFormat;
  public String createParams;
  public String literalPrefix;
  public String literalSuffix;
  public boolean nullable;
  public boolean searchable;
  public boolean fixedLength;
  public boolean bestMatch;
  public boolean simpleType;
  public int flags;
}
