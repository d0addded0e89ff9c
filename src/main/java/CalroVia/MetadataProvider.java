package CalroVia;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the tables and columns of a data access's database through its DatabaseMetaData.
 * A database without catalogs (or schemas) for the provider gets null for them in the calls.
 */
public class MetadataProvider implements MetadataReader
{
  private final BaseDataAccess dataAccess;
  private final boolean useCatalogs;
  private final boolean useSchemas;

  public MetadataProvider(BaseDataAccess dataAccess, boolean useCatalogs, boolean useSchemas)
  {
    this.dataAccess = dataAccess;
    this.useCatalogs = useCatalogs;
    this.useSchemas = useSchemas;
  }

  @Override
  public TableRecord[] getTables(String catalog, String schema, String table) throws Exception
  {
    DatabaseMetaData meta = dataAccess.getConnection().getMetaData();
    List<TableRecord> tables = new ArrayList<TableRecord>();
    try (ResultSet rs = meta.getTables(useCatalogs ? catalog : null, useSchemas ? schema : null, table, new String[] { "TABLE", "VIEW" }))
    {
      while (rs.next())
      {
        tables.add(new TableRecord(rs.getString("TABLE_NAME"), rs.getString("TABLE_CAT"), rs.getString("TABLE_SCHEM"),
            rs.getString("REMARKS"), rs.getString("TABLE_TYPE"), null, null, null));
      }
    }
    return tables.toArray(new TableRecord[0]);
  }

  /**
   * @return the columns in their order; the primary-key columns are keys
   */
  @Override
  public ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception
  {
    DatabaseMetaData meta = dataAccess.getConnection().getMetaData();
    String cat = useCatalogs ? catalog : null;
    String sch = useSchemas ? schema : null;
    Set<String> keys = new HashSet<String>();
    try (ResultSet rs = meta.getPrimaryKeys(cat, sch, table))
    {
      while (rs.next())
      {
        keys.add(rs.getString("COLUMN_NAME"));
      }
    }
    List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
    try (ResultSet rs = meta.getColumns(cat, sch, table, null))
    {
      while (rs.next())
      {
        String name = rs.getString("COLUMN_NAME");
        int size = rs.getInt("COLUMN_SIZE");
        List<String> attributes = new ArrayList<String>();
        attributes.add("other:internaldatatype");
        attributes.add(rs.getString("TYPE_NAME"));
        columns.add(new ColumnInfo(rs.getInt("ORDINAL_POSITION"), rs.getString("TABLE_CAT"), rs.getString("TABLE_SCHEM"),
            rs.getString("TABLE_NAME"), name, rs.getInt("DATA_TYPE"), rs.getInt("NUM_PREC_RADIX"), size, size,
            rs.getInt("DECIMAL_DIGITS"), "YES".equals(rs.getString("IS_GENERATEDCOLUMN")), true, false,
            rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls, false, keys.contains(name),
            "YES".equals(rs.getString("IS_AUTOINCREMENT")), rs.getString("REMARKS"), null, attributes));
      }
    }
    return columns.toArray(new ColumnInfo[0]);
  }
}
