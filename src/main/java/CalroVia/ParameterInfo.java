package CalroVia;

/**
 * A parameter of a stored procedure: its name, its column type (DatabaseMetaData's
 * procedureColumnIn, procedureColumnInOut, procedureColumnOut, procedureColumnReturn, ...) and its
 * data type (java.sql.Types).
 */
public class ParameterInfo
{
  private final String name;
  private final int columnType;
  private final int dataType;

  public ParameterInfo(String name, int columnType, int dataType)
  {
    this.name = name;
    this.columnType = columnType;
    this.dataType = dataType;
  }

  public String getName()
  {
    return name;
  }

  public int getColumnType()
  {
    return columnType;
  }

  public int getDataType()
  {
    return dataType;
  }
}
