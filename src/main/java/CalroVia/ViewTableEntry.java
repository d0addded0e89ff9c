package CalroVia;

/**
 * One source table of a database view (a sys_db_view_table row): its sys_id, the internal name
 * of the table, the prefix the view gives its fields, and the table's name in the table list.
 */
public class ViewTableEntry
{
  public final String sysId;
  public final String tableName;
  public final String variablePrefix;
  public final String sourceTable;

  public ViewTableEntry(String sysId, String tableName, String variablePrefix, String sourceTable)
  {
    this.sysId = sysId;
    this.tableName = tableName;
    this.variablePrefix = variablePrefix;
    this.sourceTable = sourceTable;
  }
}
