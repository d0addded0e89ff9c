package CalroVia;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The MetadataReader of a JDBC connection: its tables, columns, procedures and procedure
 * parameters as its java.sql.DatabaseMetaData lists them.
 */
class DriverMetadata implements MetadataReader
{
  private final DatabaseMetaData metadata;

  public DriverMetadata(DatabaseMetaData metadata)
  {
    this.metadata = metadata;
  }

  @Override
  public TableRecord[] getTables(String catalog, String schema, String table) throws Exception
  {
    List<TableRecord> tables = new ArrayList<TableRecord>();
    for (ChoiceRecord row : rows(metadata.getTables(catalog, schema, table, null)))
    {
      tables.add(new TableRecord(row.getValue("TABLE_NAME"), row.getValue("TABLE_CAT"), row.getValue("TABLE_SCHEM"),
          row.getValue("REMARKS"), row.getValue("TABLE_TYPE"), row.getValue("TABLE_NAME"), null, null));
    }
    return tables.toArray(new TableRecord[0]);
  }

  @Override
  public ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception
  {
    List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
    for (ChoiceRecord row : rows(metadata.getColumns(catalog, schema, table, null)))
    {
      columns.add(new ColumnInfo(StringUtils.toInt(row.getValue("ORDINAL_POSITION"), columns.size() + 1), row.getValue("TABLE_CAT"),
          row.getValue("TABLE_SCHEM"), row.getValue("TABLE_NAME"), row.getValue("COLUMN_NAME"), StringUtils.toInt(row.getValue("DATA_TYPE"), Types.VARCHAR),
          10, StringUtils.toInt(row.getValue("COLUMN_SIZE"), 0), StringUtils.toInt(row.getValue("COLUMN_SIZE"), 0),
          StringUtils.toInt(row.getValue("DECIMAL_DIGITS"), 0), false, true, false, !"NO".equals(row.getValue("IS_NULLABLE")),
          false, false, "YES".equals(row.getValue("IS_AUTOINCREMENT")), row.getValue("REMARKS"), row.getValue("COLUMN_NAME"), null));
    }
    return columns.toArray(new ColumnInfo[0]);
  }

  @Override
  public RoutineInfo[] getProcedures(String catalog, String schema) throws Exception
  {
    List<RoutineInfo> routines = new ArrayList<RoutineInfo>();
    for (ChoiceRecord row : rows(metadata.getProcedures(catalog, schema, null)))
    {
      routines.add(new RoutineInfo(row));
    }
    return routines.toArray(new RoutineInfo[0]);
  }

  @Override
  public ParameterInfo[] getProcedureColumns(String catalog, String schema, String procedure) throws Exception
  {
    List<ParameterInfo> parameters = new ArrayList<ParameterInfo>();
    for (ChoiceRecord row : rows(metadata.getProcedureColumns(catalog, schema, procedure, null)))
    {
      parameters.add(new ParameterInfo(row.getValue("COLUMN_NAME"), StringUtils.toInt(row.getValue("COLUMN_TYPE"), 0),
          StringUtils.toInt(row.getValue("DATA_TYPE"), Types.VARCHAR)));
    }
    return parameters.toArray(new ParameterInfo[0]);
  }

  /** The rows of a metadata result, each as a record of its columns. */
  private static List<ChoiceRecord> rows(ResultSet result) throws Exception
  {
    List<ChoiceRecord> rows = new ArrayList<ChoiceRecord>();
    try
    {
      int count = result.getMetaData().getColumnCount();
      while (result.next())
      {
        MapRecord row = new MapRecord();
        for (int i = 1; i <= count; i++)
        {
          row.setValue(result.getMetaData().getColumnName(i), result.getString(i));
        }
        rows.add(row);
      }
    }
    finally
    {
      result.close();
    }
    return rows;
  }
}
