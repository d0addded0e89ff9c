package CalroVia;

/**
 * A column of a ServiceNow table or view while SchemaTableLoader builds the column list:
 * the values it writes to the column's schema row (ColumnName, other:internalname,
 * DataTypeName, ...).
 */
public class SchemaColumn
{
  public String name;
  public String internalName;
  public String dataType;
  public String tableName;
  public boolean isKey;
  public String internalDataType;
  public String references;
  public boolean isPseudoColumn;
  public boolean isDomainId;
  public String columnSize;
  public boolean isResourceId;
  public String displayValuePath;
  public String label;
  public String comments;
  public String projection;
  public boolean isReadOnly;

  public SchemaColumn(String name, String internalName, String dataType, String tableName, boolean isKey,
                      String internalDataType, String references, boolean isPseudoColumn, boolean isDomainId,
                      String columnSize, boolean isResourceId)
  {
    this.name = name;
    this.internalName = internalName;
    this.dataType = dataType;
    this.tableName = tableName;
    this.isKey = isKey;
    this.internalDataType = internalDataType;
    this.references = references;
    this.isPseudoColumn = isPseudoColumn;
    this.isDomainId = isDomainId;
    this.columnSize = columnSize;
    this.isResourceId = isResourceId;
  }

  public SchemaColumn(String name, String internalName, String dataType, String tableName, boolean isKey,
                      String internalDataType, String references, boolean isPseudoColumn, boolean isDomainId,
                      String columnSize, boolean isResourceId, String displayValuePath)
  {
    this(name, internalName, dataType, tableName, isKey, internalDataType, references, isPseudoColumn, isDomainId,
        columnSize, isResourceId);
    this.displayValuePath = displayValuePath;
  }

  public SchemaColumn(String name, String internalName, String dataType, String tableName, boolean isKey,
                      String internalDataType, String references, boolean isPseudoColumn, boolean isDomainId,
                      String columnSize, String label, String comments, String projection, boolean isResourceId,
                      String displayValuePath)
  {
    this(name, internalName, dataType, tableName, isKey, internalDataType, references, isPseudoColumn, isDomainId,
        columnSize, isResourceId, displayValuePath);
    this.label = label;
    this.comments = comments;
    this.projection = projection;
  }

  public SchemaColumn(String name, String internalName, String dataType, String tableName, boolean isKey,
                      String internalDataType, String references, boolean isPseudoColumn, boolean isDomainId,
                      String columnSize, String label, String comments, String projection, boolean isResourceId,
                      String displayValuePath, boolean isReadOnly)
  {
    this(name, internalName, dataType, tableName, isKey, internalDataType, references, isPseudoColumn, isDomainId,
        columnSize, label, comments, projection, isResourceId, displayValuePath);
    this.isReadOnly = isReadOnly;
  }

  public SchemaColumn copy()
  {
    return new SchemaColumn(name, internalName, dataType, tableName, isKey, internalDataType, references,
        isPseudoColumn, isDomainId, columnSize, label, comments, projection, isResourceId, displayValuePath, isReadOnly);
  }
}
