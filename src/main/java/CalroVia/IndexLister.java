package CalroVia;

import java.sql.Types;

/**
 * The coreListIndexes operation of SYS_INDEXES.RSD: the rows of IndexInfoTable over the
 * connection's tables (the table of the TableName input, or every table without it), a PRIMARY
 * index row for each key column and a <column>_<field> row for each reference column, given
 * as the columns of SYS_INDEXES.
 */
public class IndexLister implements AuthConfigurer {
  // the columns IndexInfoTable fills, in this order
  private static final String[] COLUMNS = {"TABLE_CATALOG", "TABLE_SCHEMA", "TABLE_NAME", "COLUMN_NAME", "INDEX_SCHEMA",
      "INDEX_NAME", "SEQ_IN_INDEX", "ORDINAL_POSITION", "KEY_SEQ"};

  @Override
  public String getName() {
    return null;
  }

  @Override
  public void execute(final DataConnection connection) throws ServiceException {
    Connection2 owner = (Connection2) connection.getProperty("connection");
    final Logger2 logger = owner.getLogger();
    ColumnDefinition2[] columns = new ColumnDefinition2[COLUMNS.length];
    for (int i = 0; i < columns.length; i++) {
      columns[i] = new ColumnDefinition2(i, null, null, "sys_indexes", "sys_indexes", COLUMNS[i], COLUMNS[i], Types.VARCHAR,
          10, 0, 0, 0, false, true, false, true, true, false, false, null, null, null);
    }
    try {
      IndexInfoTable table = new IndexInfoTable(new MetaContext(new SchemaDescriptor(new ConnectionMetadataReader(connection),
          owner.getSchema())), columns);
      table.tableName = "sys_indexes";
      table.tableFilter = connection.getInputValue("TableName");
      table.errorListener = (code, source, message) -> logger.log(1, LogCategory.METADATA, source + ": " + message);
      RowSet rows = table.buildRows();
      while (rows.next()) {
        String tableName = (String) rows.getObject(2);
        String columnName = (String) rows.getObject(3);
        ColumnInfo column = ConnectionHelper.getQueryStats(connection, tableName).getColumnInfo(columnName);
        // a key column's row has its place in the key
        boolean primary = rows.getObject(8) != null;
        connection.getOutput().copyFrom(null);
        connection.setOutputValue("IndexName", (String) rows.getObject(5));
        connection.setOutputValue("ColumnName", columnName);
        connection.setOutputValue("CatalogName", column.getCatalog());
        connection.setOutputValue("SchemaName", (String) rows.getObject(1));
        connection.setOutputValue("TableName", tableName);
        connection.setOutputValue("IsUnique", primary ? "true" : "false");
        connection.setOutputValue("IsPrimary", primary ? "true" : "false");
        connection.setOutputValue("Type", column.getAttribute("DataTypeName"));
        connection.setOutputValue("SortOrder", "A");
        connection.commit();
      }
    } catch (ServiceException e) {
      throw e;
    } catch (Exception e) {
      throw ErrorFactory2.wrap(e);
    }
  }
}
