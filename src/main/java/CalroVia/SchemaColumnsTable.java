package CalroVia;

import java.sql.JDBCType;
import java.util.ArrayList;
import java.util.List;

/**
 * INFORMATION_SCHEMA.COLUMNS: a row per column of each table of each schema of its context (of
 * the table tableFilter names, when set), from the metadata.
 */
final class SchemaColumnsTable extends MetaTableBase
{
  public SchemaColumnsTable(MetaContext context, ColumnDefinition2[] columns)
  {
    super(context, columns);
  }

  @Override
  public RowSet buildRows() throws Exception
  {
    List<ChoiceRecord> rows = new ArrayList<ChoiceRecord>();
    for (SchemaDescriptor schema : getContext().schemas)
    {
      for (TableRecord table : schema.provider.getTables(null, null, tableFilter))
      {
        ColumnInfo[] tableColumns = new ColumnInfo[0];
        try
        {
          tableColumns = schema.provider.getColumns(null, null, table.getName());
        }
        catch (Exception ex)
        {
          if (errorListener != null)
          {
            errorListener.onError(0, tableName, StringUtils.getMessage(ex));
          }
        }
        for (ColumnInfo column : tableColumns)
        {
          String type;
          try
          {
            type = JDBCType.valueOf(column.getDataType()).getName().toLowerCase();
          }
          catch (IllegalArgumentException e)
          {
            type = "varchar";
          }
          ChoiceRecord row = RowFactory.create();
          row.setValue("TABLE_CATALOG", "def");
          row.setValue("TABLE_SCHEMA", schema.schemaName);
          row.setValue("TABLE_NAME", table.getName());
          row.setValue("COLUMN_NAME", column.getName());
          row.setValue("ORDINAL_POSITION", String.valueOf(column.getPosition()));
          row.setValue("IS_NULLABLE", column.isNullable() ? "YES" : "NO");
          row.setValue("DATA_TYPE", type);
          row.setValue("COLUMN_TYPE", column.getSize() > 0 ? type + "(" + column.getSize() + ")" : type);
          row.setValue("CHARACTER_MAXIMUM_LENGTH", column.getSize() > 0 ? String.valueOf(column.getSize()) : null);
          row.setValue("NUMERIC_SCALE", String.valueOf(column.getScale()));
          row.setValue("COLUMN_KEY", column.isKey() ? "PRI" : "");
          row.setValue("COLUMN_COMMENT", column.getDescription());
          rows.add(row);
        }
      }
    }
    return new TableResult(columns, rows);
  }
}
