package CalroVia;

import java.util.ArrayList;
import java.util.List;

/**
 * INFORMATION_SCHEMA.TABLES: a row per table of each schema of its context, from the metadata.
 */
final class SchemaTablesTable extends MetaTableBase
{
  public SchemaTablesTable(MetaContext context, ColumnDefinition2[] columns)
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
        ChoiceRecord row = RowFactory.create();
        row.setValue("TABLE_CATALOG", "def");
        row.setValue("TABLE_SCHEMA", schema.schemaName);
        row.setValue("TABLE_NAME", table.getName());
        row.setValue("TABLE_TYPE", "VIEW".equalsIgnoreCase(table.getType()) ? "VIEW" : "BASE TABLE");
        row.setValue("TABLE_COMMENT", table.getDescription());
        rows.add(row);
      }
    }
    return new TableResult(columns, rows);
  }
}
