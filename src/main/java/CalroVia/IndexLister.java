package CalroVia;

/**
 * The coreListIndexes operation of SYS_INDEXES.RSD: from the columns of the table (or of every
 * table, without the TableName input) that servicenowadoListColumns lists, a PRIMARY index row
 * for each key column and a <column>_<field> row for each reference (lookup) column.
 */
public class IndexLister implements AuthConfigurer {

  @Override
  public String getName() {
    return null;
  }

  @Override
  public void execute(final DataConnection connection) throws ServiceException {
    ChoiceRecord input = new MapRecord();
    input.setValue("tableName", connection.getTableLabel("TableName"));
    connection.executeQueryWithFlags(new SchemaTableLoader(), input, new RecordHandler() {
      @Override
      public void handle(ChoiceRecord row) throws ServiceException {
        ChoiceRecord column = new MapRecord();
        column.copyFrom(row);
        boolean primary = StringUtils.toBoolean(column.getValue("IsKey"), false);
        String references = column.getValue("References");
        String indexName;
        if (primary) {
          indexName = "PRIMARY";
        } else if (!StringUtils.isNullOrEmpty(references)) {
          // [table].[field]: the index is named after the column and the referenced field
          String field = references.substring(references.lastIndexOf('.') + 1).replace("[", "").replace("]", "");
          indexName = column.getValue("ColumnName") + "_" + field;
        } else {
          connection.getColumnSchema().copyFrom(null);
          return;
        }
        connection.getColumnSchema().copyFrom(null);
        connection.renameColumn("IndexName", indexName);
        connection.renameColumn("ColumnName", column.getValue("ColumnName"));
        connection.renameColumn("CatalogName", column.getValue("BaseCatalogName"));
        connection.renameColumn("SchemaName", column.getValue("BaseSchemaName"));
        connection.renameColumn("TableName", column.getValue("TableName"));
        connection.renameColumn("IsUnique", primary ? "true" : "false");
        connection.renameColumn("IsPrimary", primary ? "true" : "false");
        connection.renameColumn("Type", column.getValue("DataTypeName"));
        connection.renameColumn("SortOrder", "A");
        connection.commit();
      }
    });
  }
}
