package CalroVia;

/**
 * Procedure metadata looked up by position or by procedure name. Every accessor casts the stored
 * entry to RoutineInfo. The list must hold only RoutineInfo objects, or the casts throw
 * ClassCastException.
 */
public class ProcedureMetadataList extends MetadataList
{
	/**
	 * Constructor
	 *
	 * @param procedures
	 */
	public ProcedureMetadataList(RoutineInfo[] procedures)
	{
		super(procedures);
	}

	/**
	 * Constructor
	 */
	public ProcedureMetadataList()
	{
		// Starts empty.
		super(new RoutineInfo[0]);
	}

	/**
	 * Retrieve the db procedure metadata at the specified index
	 *
	 * @param index
	 * @return procedure metadata
	 * @throws ServiceException
	 */
	public RoutineInfo getProcedure(int index) throws ServiceException
	{
		return (RoutineInfo) getEntry(index);
	}

	/**
	 * Retrieve the db procedure metadata for the specified procedure name
	 *
	 * @param name
	 * @return procedure metadata
	 * @throws ServiceException
	 */
	public RoutineInfo getProcedure(String name) throws ServiceException
	{
		return (RoutineInfo) findEntry(name);
	}

	/**
	 * Retrieve the CATALOG_NAME for the specified row index
	 *
	 * @param index
	 * @return catalog name
	 * @throws ServiceException
	 */
	public String getCatalogName(int index) throws ServiceException
	{
		return ((RoutineInfo) getEntry(index)).getCatalogName();
	}

	/**
	 * Retrieve the CATALOG_NAME for the specified row name
	 *
	 * @param name
	 * @return catalog name
	 * @throws ServiceException
	 */
	public String getCatalogName(String name) throws ServiceException
	{
		return ((RoutineInfo) findEntry(name)).getCatalogName();
	}

	/**
	 * Retrieve the SCHEMA_NAME for the specified row index
	 *
	 * @param index
	 * @return schema name
	 * @throws ServiceException
	 */
	public String getSchemaName(int index) throws ServiceException
	{
		return ((RoutineInfo) getEntry(index)).getSchemaName();
	}

	/**
	 * Retrieve the SCHEMA_NAME for the specified row name
	 *
	 * @param name
	 * @return schema name
	 * @throws ServiceException
	 */
	public String getSchemaName(String name) throws ServiceException
	{
		return ((RoutineInfo) findEntry(name)).getSchemaName();
	}

	/**
	 * Retrieve the PROCEDURE_NAME for the specified row index
	 *
	 * @param index
	 * @return procedure name
	 * @throws ServiceException
	 */
	public String getProcedureName(int index) throws ServiceException
	{
		return ((RoutineInfo) getEntry(index)).getProcedureName();
	}

	/**
	 * Retrieve the PROCEDURE_NAME for the specified row name
	 *
	 * @param name
	 * @return procedure name
	 * @throws ServiceException
	 */
	public String getProcedureName(String name) throws ServiceException
	{
		return ((RoutineInfo) findEntry(name)).getProcedureName();
	}

	/**
	 * Retrieve the PROCEDURE_TYPE for the specified row index
	 *
	 * @param index
	 * @return procedure type
	 * @throws ServiceException
	 */
	public String getProcedureType(int index) throws ServiceException
	{
		return ((RoutineInfo) getEntry(index)).getProcedureType();
	}

	/**
	 * Retrieve the PROCEDURE_TYPE for the specified row name
	 *
	 * @param name
	 * @return procedure type
	 * @throws ServiceException
	 */
	public String getProcedureType(String name) throws ServiceException
	{
		return ((RoutineInfo) findEntry(name)).getProcedureType();
	}

	/**
	 * Retrieve the REMARKS for the specified row index
	 *
	 * @param index
	 * @return remarks
	 * @throws ServiceException
	 */
	public String getRemarks(int index) throws ServiceException
	{
		return ((RoutineInfo) getEntry(index)).getRemarks();
	}

	/**
	 * Retrieve the REMARKS for the specified row name
	 *
	 * @param name
	 * @return remarks
	 * @throws ServiceException
	 */
	public String getRemarks(String name) throws ServiceException
	{
		return ((RoutineInfo) findEntry(name)).getRemarks();
	}

	/**
	 * Retrieve an array of procedure metadata
	 *
	 * @return procedure metadata
	 */
	public RoutineInfo[] getProcedures()
	{
		// The array is sized to the list so toArray fills it instead of allocating another one.
		return items.toArray(new RoutineInfo[items.size()]);
	}

	/**
	 * Retrieve the procedure column metadata for the specified cardinal position, and specified column name
	 *
	 * @param procedureIndex cardinal procedure position in catalog
	 * @param columnName     name of column being queried
	 * @return procedure metadata
	 */
	@Override
	public String getProcedureColumn(int procedureIndex, String columnName) throws ServiceException
	{
		return (((RoutineInfo) getEntry(procedureIndex)).getColumn(columnName));

	}

	/**
	 * Retrieve the procedure column metadata for the specified name of the procedure, and specified column name
	 *
	 * @param procedureName name of procedure being queried
	 * @param columnName    name of column being queried
	 * @return procedure metadata
	 */
	@Override
	public String getProcedureColumn(String procedureName, String columnName) throws ServiceException
	{
		return (((RoutineInfo) findEntry(procedureName)).getColumn(columnName));
	}

	/**
	 * Retrieve the column names for the specified procedure
	 *
	 * @param index
	 * @param catalog
	 * @return
	 */
	@Override
	public String[] getColumnNames(int index, String catalog) throws ServiceException
	{
		// The catalog argument is not used. The columns come only from the entry at index.
		return ((RoutineInfo) getEntry(index)).getColumnNames();
	}

	/**
	 * Retrieve the column names for the specified procedure
	 *
	 * @param procedureName
	 * @return
	 */
	@Override
	public String[] getColumnNames(String procedureName) throws ServiceException
	{
		return ((RoutineInfo) findEntry(procedureName)).getColumnNames();
	}

	/**
	 * Support for sorting a list the fields in a the specified column.
	 *
	 * @param procedure object to be sorted
	 * @param fieldName name of column generating the sort key
	 * @return sort key
	 */
	protected String getFieldValue(RoutineInfo procedure, String fieldName)
	{
		String value;

		// These names are the sort keys. CatalogName, SchemaName, ProcedureName and ProcedureType
		// are matched exactly.
		if (StringUtils.equals("CatalogName", fieldName))
		{
			value = procedure.getCatalogName();
		}
		else if (StringUtils.equals("SchemaName", fieldName))
		{
			value = procedure.getSchemaName();
		}
		else if (StringUtils.equals("ProcedureName", fieldName))
		{
			value = procedure.getProcedureName();
		}
		else if (StringUtils.equals("ProcedureType", fieldName))
		{
			value = procedure.getProcedureType();
		}
		else
		{
			// Any other field name, including an unknown or null one, sorts by procedure name.
			value = procedure.getProcedureName();
		}

		return value;
	}

	/**
	 * Comparison of 2 procedures
	 *
	 * @param pm1
	 * @param pm2
	 * @return comparison as defined by Comparator#compare
	 */
	public int compareProcedures(RoutineInfo pm1, RoutineInfo pm2)
	{
		// Ordering is by catalog, then schema, then procedure name. Procedure type is not part of
		// it, so two entries that differ only in type compare equal. A null procedure sorts before
		// any non-null one, and two nulls are equal.
		int result = 0;

		if (pm1 != null)
		{
			if (pm2 != null)
			{
				result = compareValues(pm1.getCatalogName(), pm2.getCatalogName());

				if (result == 0)
				{
					result = compareValues(pm1.getSchemaName(), pm2.getSchemaName());

					if (result == 0)
					{
						result = compareValues(pm1.getProcedureName(), pm2.getProcedureName());
					}
				}
			}
			else
			{
				// A non-null first argument sorts after a null second one.
				result = 1;
			}
		}
		else if (pm2 != null)
		{
			result = -1;
		}

		return result;
	}

	/**
	 * Retrieve the name for a given object
	 *
	 * @param pm
	 * @return procedure name in metadata
	 */
	protected String getName(RoutineInfo pm)
	{
		return pm.getProcedureName();
	}

	/**
	 * Fail on an invalid index
	 *
	 * @param index
	 * @throws ServiceException
	 */
	@Override
	protected void failOnIndex(int index) throws ServiceException
	{
		// {0} is replaced with the rejected index.
		throw ExceptionFactory2.create(ErrorCategory.CORE, "Invalid procedure index [{0}].", index);
	}

	/**
	 * Fail on invalid name for a procedure metadata
	 *
	 * @param name
	 * @throws ServiceException
	 */
	@Override
	protected void failOnName(String name) throws ServiceException
	{
		throw ExceptionFactory2.create(ErrorCategory.CORE, "Invalid procedure name '{0}'", name);
	}

	/**
	 * Determine if the specified procedure matches the constraints defined by the filter
	 *
	 * @param pm        procedure meta data
	 * @param fieldCode corresponding to a supported meta data column name
	 * @param value     of field in the supplied procedure
	 * @param filter    value from specified modifier
	 * @return whether the value satisfied the specified filter
	 */
	protected boolean matchesFilter(RoutineInfo pm, int fieldCode, String value, String filter)
	{
		// This field code skips the inherited matching. Value and filter play no part; only the
		// return-value check below decides.
		if (fieldCode == 1001)
		{
			// the procedure type filter only accepts procedures without a return value
			return !pm.hasReturnValue();
		}

		return super.matchesFilter(pm, fieldCode, value, filter);
	}

	/**
	 * Both arguments must be RoutineInfo or null. Any other type throws ClassCastException.
	 */
	@Override
	public int compare(Object value, Object older)
	{
		return compareProcedures((RoutineInfo) value, (RoutineInfo) older);
	}

	/**
	 * The cast selects the RoutineInfo overload. Without it the call would come back to this
	 * method and recurse. The same holds for getName and matchesFilter below.
	 */
	@Override
	protected String getFieldValue(Object object, String fieldName)
	{
		return getFieldValue((RoutineInfo) object, fieldName);
	}

	@Override
	protected String getName(Object object)
	{
		return getName((RoutineInfo) object);
	}

	@Override
	protected boolean matchesFilter(Object object, int fieldCode, String value, String filter)
	{
		return matchesFilter((RoutineInfo) object, fieldCode, value, filter);
	}
}
