package CalroVia;

/**
 * A procedure of the metadata: its columns as DatabaseMetaData.getProcedures lists them
 * (PROCEDURE_CAT, PROCEDURE_SCHEM, PROCEDURE_NAME, REMARKS, PROCEDURE_TYPE, ...), in order.
 */
public class RoutineInfo
{
	private final ChoiceRecord columns;

	public RoutineInfo(ChoiceRecord columns)
	{
		this.columns = columns;
	}

	public String getCatalogName()
	{
		return columns.getValue("PROCEDURE_CAT");
	}

	public String getSchemaName()
	{
		return columns.getValue("PROCEDURE_SCHEM");
	}

	public String getProcedureName()
	{
		return columns.getValue("PROCEDURE_NAME");
	}

	public String getProcedureType()
	{
		return columns.getValue("PROCEDURE_TYPE");
	}

	public String getRemarks()
	{
		return columns.getValue("REMARKS");
	}

	public String getColumn(String columnName)
	{
		return columns.getValue(columnName);
	}

	public String[] getColumnNames()
	{
		return columns.getNames();
	}

	public boolean hasReturnValue()
	{
		return String.valueOf(java.sql.DatabaseMetaData.procedureReturnsResult).equals(getProcedureType());
	}
}
