package CalroVia;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;
import java.util.function.Function;

/**
 * The java.sql.DatabaseMetaData of the driver, answered by the engine's own listings: the
 * tables of the connection (SYS_TABLES.RSD, Connection2.getTables), the columns
 * (SYS_TABLECOLUMNS.RSD), the indexes and primary keys (SYS_INDEXES.RSD: IndexInfoTable's rows), the procedures (the
 * .RSB scripts of the catalog and the inputs and outputs of their rsb:info) and the data types
 * (SqlTypeInfoProvider).
 */
public class JdbcDatabaseMetaData implements DatabaseMetaData {
	private static final String[] TABLES = {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS",
			"TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "SELF_REFERENCING_COL_NAME", "REF_GENERATION"};
	private static final String[] COLUMNS = {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE",
			"TYPE_NAME", "COLUMN_SIZE", "BUFFER_LENGTH", "DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE", "REMARKS",
			"COLUMN_DEF", "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "IS_NULLABLE",
			"SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE", "SOURCE_DATA_TYPE", "IS_AUTOINCREMENT", "IS_GENERATEDCOLUMN"};
	private static final String[] PRIMARY_KEYS = {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ", "PK_NAME"};
	private static final String[] INDEXES = {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "NON_UNIQUE", "INDEX_QUALIFIER",
			"INDEX_NAME", "TYPE", "ORDINAL_POSITION", "COLUMN_NAME", "ASC_OR_DESC", "CARDINALITY", "PAGES", "FILTER_CONDITION"};
	private static final String[] PROCEDURES = {"PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "RESERVED1",
			"RESERVED2", "RESERVED3", "REMARKS", "PROCEDURE_TYPE", "SPECIFIC_NAME"};
	private static final String[] PROCEDURE_COLUMNS = {"PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME",
			"COLUMN_NAME", "COLUMN_TYPE", "DATA_TYPE", "TYPE_NAME", "PRECISION", "LENGTH", "SCALE", "RADIX", "NULLABLE",
			"REMARKS", "COLUMN_DEF", "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION",
			"IS_NULLABLE", "SPECIFIC_NAME"};
	private static final String[] TYPES = {"TYPE_NAME", "DATA_TYPE", "PRECISION", "LITERAL_PREFIX", "LITERAL_SUFFIX",
			"CREATE_PARAMS", "NULLABLE", "CASE_SENSITIVE", "SEARCHABLE", "UNSIGNED_ATTRIBUTE", "FIXED_PREC_SCALE",
			"AUTO_INCREMENT", "LOCAL_TYPE_NAME", "MINIMUM_SCALE", "MAXIMUM_SCALE", "SQL_DATA_TYPE", "SQL_DATETIME_SUB",
			"NUM_PREC_RADIX"};

	private final JdbcConnection connection;

	public JdbcDatabaseMetaData(JdbcConnection connection) {
		this.connection = connection;
	}

	public Connection getConnection() throws SQLException {
		return connection;
	}

	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
		List<ChoiceRecord> rows = new ArrayList<ChoiceRecord>();
		try {
			for (TableRecord table : tables(catalog, schemaPattern, tableNamePattern)) {
				if (types != null && !Arrays.asList(types).contains(table.getType())) {
					continue;
				}
				rows.add(row(TABLES, table.getCatalog(), table.getSchema(), table.getName(), table.getType(), table.getDescription()));
			}
		} catch (ServiceException e) {
			throw new SQLException(e.getMessage(), e);
		}
		return result(TABLES, rows);
	}

	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
		List<ChoiceRecord> rows = new ArrayList<ChoiceRecord>();
		try {
			for (TableRecord table : tables(catalog, schemaPattern, tableNamePattern)) {
				int position = 0;
				for (ChoiceRecord column : ConnectionHelper.getColumnRows(connection.getConnection(), table.getName())) {
					position++;
					if (!MetadataList.matchesPattern(columnNamePattern, column.getValue("ColumnName"))) {
						continue;
					}
					String typeName = column.getValue("DataTypeName");
					rows.add(row(COLUMNS, table.getCatalog(), table.getSchema(), table.getName(), column.getValue("ColumnName"),
							String.valueOf(NumberUtils.toSqlType(typeName)), typeName, column.getValue("ColumnSize"), null,
							column.getValue("NumericScale"), "10", String.valueOf(columnNullable), column.getValue("Description"),
							null, null, null, null, String.valueOf(position), "YES", null, null, null, null, "NO", "NO"));
				}
			}
		} catch (ServiceException e) {
			throw new SQLException(e.getMessage(), e);
		}
		return result(COLUMNS, rows);
	}

	public ResultSet getCatalogs() throws SQLException {
		return distinct(new String[] {"TABLE_CAT"}, table -> new String[] {table.getCatalog()});
	}

	public ResultSet getSchemas() throws SQLException {
		return distinct(new String[] {"TABLE_SCHEM", "TABLE_CATALOG"}, table -> new String[] {table.getSchema(), table.getCatalog()});
	}

	public ResultSet getTableTypes() throws SQLException {
		return distinct(new String[] {"TABLE_TYPE"}, table -> new String[] {table.getType()});
	}

	/**
	 * The distinct values of the tables (sys_tables, as getTables lists them) in the columns, in order.
	 */
	private ResultSet distinct(String[] names, Function<TableRecord, String[]> values) throws SQLException {
		TreeMap<String, ChoiceRecord> rows = new TreeMap<String, ChoiceRecord>();
		try {
			for (TableRecord table : tables(null, null, null)) {
				String[] value = values.apply(table);
				rows.put(String.join("\0", value), row(names, value));
			}
		} catch (ServiceException e) {
			throw new SQLException(e.getMessage(), e);
		}
		return result(names, new ArrayList<ChoiceRecord>(rows.values()));
	}

	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
		List<ChoiceRecord> rows = new ArrayList<ChoiceRecord>();
		// KEY_SEQ: the column's place in its table's key
		Hashtable<String, Integer> sequences = new Hashtable<String, Integer>();
		for (ChoiceRecord index : indexRows(catalog, schema, table)) {
			if (StringUtils.toBoolean(index.getValue("IsPrimary"), false)) {
				int sequence = sequences.getOrDefault(index.getValue("TableName"), 0) + 1;
				sequences.put(index.getValue("TableName"), sequence);
				rows.add(row(PRIMARY_KEYS, index.getValue("CatalogName"), index.getValue("SchemaName"), index.getValue("TableName"),
						index.getValue("ColumnName"), String.valueOf(sequence), index.getValue("IndexName")));
			}
		}
		return result(PRIMARY_KEYS, rows);
	}

	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
		List<ChoiceRecord> rows = new ArrayList<ChoiceRecord>();
		Hashtable<String, Integer> positions = new Hashtable<String, Integer>();
		for (ChoiceRecord index : indexRows(catalog, schema, table)) {
			boolean isUnique = StringUtils.toBoolean(index.getValue("IsUnique"), false);
			if (unique && !isUnique) {
				continue;
			}
			String key = index.getValue("TableName") + "." + index.getValue("IndexName");
			int position = positions.containsKey(key) ? positions.get(key) + 1 : 1;
			positions.put(key, position);
			rows.add(row(INDEXES, index.getValue("CatalogName"), index.getValue("SchemaName"), index.getValue("TableName"),
					isUnique ? "false" : "true", null, index.getValue("IndexName"), String.valueOf(tableIndexOther),
					String.valueOf(position), index.getValue("ColumnName"), index.getValue("SortOrder"), null, null, null));
		}
		return result(INDEXES, rows);
	}

	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
		List<ChoiceRecord> rows = new ArrayList<ChoiceRecord>();
		try {
			List<ScriptNode> infos = procedures(catalog, schemaPattern, procedureNamePattern);
			RoutineInfo[] routines = new RoutineInfo[infos.size()];
			for (int i = 0; i < routines.length; i++) {
				ScriptNode info = infos.get(i);
				boolean returnsResult = false;
				for (ScriptNode item : info.getChildren()) {
					returnsResult |= "output".equals(item.name);
				}
				String name = info.getAttribute("title");
				routines[i] = new RoutineInfo(row(PROCEDURES, catalogName(), catalogName(), name, null, null, null, description(info),
						String.valueOf(returnsResult ? procedureReturnsResult : procedureNoResult), name));
			}
			Arrays.sort(routines, new ProcedureMetadataList());
			ProcedureMetadataList list = new ProcedureMetadataList(routines);
			for (int i = 0; i < list.getCount(); i++) {
				MapRecord row = new MapRecord();
				for (String column : list.getColumnNames(i, catalog)) {
					row.setValue(column, list.getProcedureColumn(i, column));
				}
				rows.add(row);
			}
		} catch (ServiceException e) {
			throw new SQLException(e.getMessage(), e);
		}
		return result(PROCEDURES, rows);
	}

	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
		List<ChoiceRecord> rows = new ArrayList<ChoiceRecord>();
		try {
			for (ScriptNode info : procedures(catalog, schemaPattern, procedureNamePattern)) {
				String procedure = info.getAttribute("title");
				int position = 0;
				for (ScriptNode item : info.getChildren()) {
					boolean input = "input".equals(item.name);
					String name = item.getAttribute("name");
					if (!input && !"output".equals(item.name) || "*".equals(name)) {
						continue;
					}
					position++;
					if (!MetadataList.matchesPattern(columnNamePattern, name)) {
						continue;
					}
					String typeName = StringUtils.valueOrDefault(item.getAttribute("xs:type"), "string");
					boolean required = StringUtils.toBoolean(item.getAttribute("required"), false);
					rows.add(row(PROCEDURE_COLUMNS, catalogName(), catalogName(), procedure, name,
							String.valueOf(input ? procedureColumnIn : procedureColumnResult),
							String.valueOf(NumberUtils.toSqlType(typeName)), typeName, null, null, null, "10",
							String.valueOf(required ? procedureNoNulls : procedureNullable), description(item),
							item.getAttribute("default"), null, null, null, String.valueOf(position), required ? "NO" : "YES", procedure));
				}
			}
		} catch (ServiceException e) {
			throw new SQLException(e.getMessage(), e);
		}
		return result(PROCEDURE_COLUMNS, rows);
	}

	public ResultSet getTypeInfo() throws SQLException {
		SqlTypeInfoProvider provider = new SqlTypeInfoProvider();
		provider.setOwner(connection.getConnection());
		provider.setProductName("jdbc");
		List<ChoiceRecord> rows = new ArrayList<ChoiceRecord>();
		for (ColumnDescriptor type : provider.getTypeInfo()) {
			rows.add(row(TYPES, type.typeName, String.valueOf(type.dataType), String.valueOf(type.precision), type.literalPrefix,
					type.literalSuffix, type.createParams, String.valueOf(type.nullable), text(type.caseSensitive),
					String.valueOf(type.searchable), text(type.unsigned), text(type.fixedPrecScale), text(type.autoIncrement),
					type.localTypeName, text(type.minimumScale), text(type.maximumScale), null, text(type.sqlDatetimeSub),
					text(type.numPrecRadix)));
		}
		return result(TYPES, rows);
	}

	private List<ChoiceRecord> indexRows(String catalog, String schema, String table) throws SQLException {
		List<ChoiceRecord> rows = new ArrayList<ChoiceRecord>();
		try {
			for (TableRecord record : tables(catalog, schema, table)) {
				MapRecord inputs = new MapRecord();
				inputs.setValue("TableName", record.getName());
				rows.addAll(connection.getConnection().runScript("SYS_INDEXES.RSD", inputs));
			}
		} catch (ServiceException e) {
			throw new SQLException(e.getMessage(), e);
		}
		return rows;
	}

	private List<TableRecord> tables(String catalog, String schemaPattern, String tableNamePattern) throws ServiceException {
		List<TableRecord> tables = new ArrayList<TableRecord>();
		for (TableRecord table : connection.getConnection().getTables(catalog, null, null)) {
			if (MetadataList.matchesPattern(schemaPattern, table.getSchema()) && MetadataList.matchesPattern(tableNamePattern, table.getName())) {
				tables.add(table);
			}
		}
		return tables;
	}

	// the rsb:info of each procedure (.RSB) of the catalog that is not hidden, by name
	private List<ScriptNode> procedures(String catalog, String schemaPattern, String procedureNamePattern) throws ServiceException {
		List<ScriptNode> infos = new ArrayList<ScriptNode>();
		if (catalog != null && !catalog.equalsIgnoreCase(catalogName()) || !MetadataList.matchesPattern(schemaPattern, catalogName())) {
			return infos;
		}
		CatalogSchemas schemas = CatalogSchemas.getServiceNow(connection.getConnection());
		String[] names = schemas.getDefinitionNames();
		Arrays.sort(names);
		for (String name : names) {
			if (!name.endsWith(".RSB")) {
				continue;
			}
			ScriptNode root = ScriptNode.parse(schemas.getDefinition(name), name);
			for (ScriptNode info : root.getChildren()) {
				if ("rsb:info".equals(info.name) && !StringUtils.toBoolean(info.getAttribute("other:ishidden"), false)
						&& MetadataList.matchesPattern(procedureNamePattern, info.getAttribute("title"))) {
					infos.add(info);
				}
			}
		}
		return infos;
	}

	private String catalogName() throws ServiceException {
		return connection.getConnection().getCatalog();
	}

	private static String description(ScriptNode node) {
		return StringUtils.valueOrDefault(node.getAttribute("description"), node.getAttribute("desc"));
	}

	private static String text(Object value) {
		return value == null ? null : value.toString();
	}

	private static ChoiceRecord row(String[] names, String... values) throws SQLException {
		MapRecord row = new MapRecord();
		try {
			for (int i = 0; i < names.length; i++) {
				row.setValue(names[i], i < values.length ? values[i] : null);
			}
		} catch (ServiceException e) {
			throw new SQLException(e.getMessage(), e);
		}
		return row;
	}

	private static ResultSet result(String[] names, List<ChoiceRecord> rows) {
		return new JdbcResultSet(names, names, rows);
	}

	public <T> T unwrap(Class<T> p0) throws SQLException { throw new SQLFeatureNotSupportedException("unwrap"); }
	public ResultSet getAttributes(String p0, String p1, String p2, String p3) throws SQLException { throw new SQLFeatureNotSupportedException("getAttributes"); }
	public ResultSet getBestRowIdentifier(String p0, String p1, String p2, int p3, boolean p4) throws SQLException { throw new SQLFeatureNotSupportedException("getBestRowIdentifier"); }
	public ResultSet getClientInfoProperties() throws SQLException { throw new SQLFeatureNotSupportedException("getClientInfoProperties"); }
	public ResultSet getColumnPrivileges(String p0, String p1, String p2, String p3) throws SQLException { throw new SQLFeatureNotSupportedException("getColumnPrivileges"); }
	public ResultSet getCrossReference(String p0, String p1, String p2, String p3, String p4, String p5) throws SQLException { throw new SQLFeatureNotSupportedException("getCrossReference"); }
	public ResultSet getExportedKeys(String p0, String p1, String p2) throws SQLException { throw new SQLFeatureNotSupportedException("getExportedKeys"); }
	public ResultSet getFunctionColumns(String p0, String p1, String p2, String p3) throws SQLException { throw new SQLFeatureNotSupportedException("getFunctionColumns"); }
	public ResultSet getFunctions(String p0, String p1, String p2) throws SQLException { throw new SQLFeatureNotSupportedException("getFunctions"); }
	public ResultSet getImportedKeys(String p0, String p1, String p2) throws SQLException { throw new SQLFeatureNotSupportedException("getImportedKeys"); }
	public ResultSet getPseudoColumns(String p0, String p1, String p2, String p3) throws SQLException { throw new SQLFeatureNotSupportedException("getPseudoColumns"); }
	public ResultSet getSchemas(String p0, String p1) throws SQLException { throw new SQLFeatureNotSupportedException("getSchemas"); }
	public ResultSet getSuperTables(String p0, String p1, String p2) throws SQLException { throw new SQLFeatureNotSupportedException("getSuperTables"); }
	public ResultSet getSuperTypes(String p0, String p1, String p2) throws SQLException { throw new SQLFeatureNotSupportedException("getSuperTypes"); }
	public ResultSet getTablePrivileges(String p0, String p1, String p2) throws SQLException { throw new SQLFeatureNotSupportedException("getTablePrivileges"); }
	public ResultSet getUDTs(String p0, String p1, String p2, int[] p3) throws SQLException { throw new SQLFeatureNotSupportedException("getUDTs"); }
	public ResultSet getVersionColumns(String p0, String p1, String p2) throws SQLException { throw new SQLFeatureNotSupportedException("getVersionColumns"); }
	public RowIdLifetime getRowIdLifetime() throws SQLException { throw new SQLFeatureNotSupportedException("getRowIdLifetime"); }
	public String getCatalogSeparator() throws SQLException { throw new SQLFeatureNotSupportedException("getCatalogSeparator"); }
	public String getCatalogTerm() throws SQLException { throw new SQLFeatureNotSupportedException("getCatalogTerm"); }
	public String getDatabaseProductName() throws SQLException { return ConnectorConfig.getProviderInfo("Datasource"); }
	public String getDatabaseProductVersion() throws SQLException { return ConnectorConfig.getProviderInfo("Version"); }
	public String getDriverName() throws SQLException { return ConnectorConfig.getProviderInfo("Product"); }
	public String getDriverVersion() throws SQLException { return ConnectorConfig.getProviderInfo("Version"); }
	public String getExtraNameCharacters() throws SQLException { throw new SQLFeatureNotSupportedException("getExtraNameCharacters"); }
	public String getIdentifierQuoteString() throws SQLException { return "\""; }
	public String getNumericFunctions() throws SQLException { throw new SQLFeatureNotSupportedException("getNumericFunctions"); }
	public String getProcedureTerm() throws SQLException { throw new SQLFeatureNotSupportedException("getProcedureTerm"); }
	public String getSQLKeywords() throws SQLException { throw new SQLFeatureNotSupportedException("getSQLKeywords"); }
	public String getSchemaTerm() throws SQLException { throw new SQLFeatureNotSupportedException("getSchemaTerm"); }
	public String getSearchStringEscape() throws SQLException { throw new SQLFeatureNotSupportedException("getSearchStringEscape"); }
	public String getStringFunctions() throws SQLException { throw new SQLFeatureNotSupportedException("getStringFunctions"); }
	public String getSystemFunctions() throws SQLException { throw new SQLFeatureNotSupportedException("getSystemFunctions"); }
	public String getTimeDateFunctions() throws SQLException { throw new SQLFeatureNotSupportedException("getTimeDateFunctions"); }
	public String getURL() throws SQLException { return connection.getURL(); }
	public String getUserName() throws SQLException { return connection.getConnection().getString("User"); }
	public boolean allProceduresAreCallable() throws SQLException { throw new SQLFeatureNotSupportedException("allProceduresAreCallable"); }
	public boolean allTablesAreSelectable() throws SQLException { throw new SQLFeatureNotSupportedException("allTablesAreSelectable"); }
	public boolean autoCommitFailureClosesAllResultSets() throws SQLException { throw new SQLFeatureNotSupportedException("autoCommitFailureClosesAllResultSets"); }
	public boolean dataDefinitionCausesTransactionCommit() throws SQLException { throw new SQLFeatureNotSupportedException("dataDefinitionCausesTransactionCommit"); }
	public boolean dataDefinitionIgnoredInTransactions() throws SQLException { throw new SQLFeatureNotSupportedException("dataDefinitionIgnoredInTransactions"); }
	public boolean deletesAreDetected(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("deletesAreDetected"); }
	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { throw new SQLFeatureNotSupportedException("doesMaxRowSizeIncludeBlobs"); }
	public boolean generatedKeyAlwaysReturned() throws SQLException { throw new SQLFeatureNotSupportedException("generatedKeyAlwaysReturned"); }
	public boolean insertsAreDetected(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("insertsAreDetected"); }
	public boolean isCatalogAtStart() throws SQLException { throw new SQLFeatureNotSupportedException("isCatalogAtStart"); }
	public boolean isReadOnly() throws SQLException { throw new SQLFeatureNotSupportedException("isReadOnly"); }
	public boolean isWrapperFor(Class<?> p0) throws SQLException { throw new SQLFeatureNotSupportedException("isWrapperFor"); }
	public boolean locatorsUpdateCopy() throws SQLException { throw new SQLFeatureNotSupportedException("locatorsUpdateCopy"); }
	public boolean nullPlusNonNullIsNull() throws SQLException { throw new SQLFeatureNotSupportedException("nullPlusNonNullIsNull"); }
	public boolean nullsAreSortedAtEnd() throws SQLException { throw new SQLFeatureNotSupportedException("nullsAreSortedAtEnd"); }
	public boolean nullsAreSortedAtStart() throws SQLException { throw new SQLFeatureNotSupportedException("nullsAreSortedAtStart"); }
	public boolean nullsAreSortedHigh() throws SQLException { throw new SQLFeatureNotSupportedException("nullsAreSortedHigh"); }
	public boolean nullsAreSortedLow() throws SQLException { throw new SQLFeatureNotSupportedException("nullsAreSortedLow"); }
	public boolean othersDeletesAreVisible(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("othersDeletesAreVisible"); }
	public boolean othersInsertsAreVisible(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("othersInsertsAreVisible"); }
	public boolean othersUpdatesAreVisible(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("othersUpdatesAreVisible"); }
	public boolean ownDeletesAreVisible(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("ownDeletesAreVisible"); }
	public boolean ownInsertsAreVisible(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("ownInsertsAreVisible"); }
	public boolean ownUpdatesAreVisible(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("ownUpdatesAreVisible"); }
	public boolean storesLowerCaseIdentifiers() throws SQLException { throw new SQLFeatureNotSupportedException("storesLowerCaseIdentifiers"); }
	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { throw new SQLFeatureNotSupportedException("storesLowerCaseQuotedIdentifiers"); }
	public boolean storesMixedCaseIdentifiers() throws SQLException { throw new SQLFeatureNotSupportedException("storesMixedCaseIdentifiers"); }
	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { throw new SQLFeatureNotSupportedException("storesMixedCaseQuotedIdentifiers"); }
	public boolean storesUpperCaseIdentifiers() throws SQLException { throw new SQLFeatureNotSupportedException("storesUpperCaseIdentifiers"); }
	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { throw new SQLFeatureNotSupportedException("storesUpperCaseQuotedIdentifiers"); }
	public boolean supportsANSI92EntryLevelSQL() throws SQLException { throw new SQLFeatureNotSupportedException("supportsANSI92EntryLevelSQL"); }
	public boolean supportsANSI92FullSQL() throws SQLException { throw new SQLFeatureNotSupportedException("supportsANSI92FullSQL"); }
	public boolean supportsANSI92IntermediateSQL() throws SQLException { throw new SQLFeatureNotSupportedException("supportsANSI92IntermediateSQL"); }
	public boolean supportsAlterTableWithAddColumn() throws SQLException { throw new SQLFeatureNotSupportedException("supportsAlterTableWithAddColumn"); }
	public boolean supportsAlterTableWithDropColumn() throws SQLException { throw new SQLFeatureNotSupportedException("supportsAlterTableWithDropColumn"); }
	public boolean supportsBatchUpdates() throws SQLException { throw new SQLFeatureNotSupportedException("supportsBatchUpdates"); }
	public boolean supportsCatalogsInDataManipulation() throws SQLException { throw new SQLFeatureNotSupportedException("supportsCatalogsInDataManipulation"); }
	public boolean supportsCatalogsInIndexDefinitions() throws SQLException { throw new SQLFeatureNotSupportedException("supportsCatalogsInIndexDefinitions"); }
	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { throw new SQLFeatureNotSupportedException("supportsCatalogsInPrivilegeDefinitions"); }
	public boolean supportsCatalogsInProcedureCalls() throws SQLException { throw new SQLFeatureNotSupportedException("supportsCatalogsInProcedureCalls"); }
	public boolean supportsCatalogsInTableDefinitions() throws SQLException { throw new SQLFeatureNotSupportedException("supportsCatalogsInTableDefinitions"); }
	public boolean supportsColumnAliasing() throws SQLException { throw new SQLFeatureNotSupportedException("supportsColumnAliasing"); }
	public boolean supportsConvert() throws SQLException { throw new SQLFeatureNotSupportedException("supportsConvert"); }
	public boolean supportsConvert(int p0, int p1) throws SQLException { throw new SQLFeatureNotSupportedException("supportsConvert"); }
	public boolean supportsCoreSQLGrammar() throws SQLException { throw new SQLFeatureNotSupportedException("supportsCoreSQLGrammar"); }
	public boolean supportsCorrelatedSubqueries() throws SQLException { throw new SQLFeatureNotSupportedException("supportsCorrelatedSubqueries"); }
	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { throw new SQLFeatureNotSupportedException("supportsDataDefinitionAndDataManipulationTransactions"); }
	public boolean supportsDataManipulationTransactionsOnly() throws SQLException { throw new SQLFeatureNotSupportedException("supportsDataManipulationTransactionsOnly"); }
	public boolean supportsDifferentTableCorrelationNames() throws SQLException { throw new SQLFeatureNotSupportedException("supportsDifferentTableCorrelationNames"); }
	public boolean supportsExpressionsInOrderBy() throws SQLException { throw new SQLFeatureNotSupportedException("supportsExpressionsInOrderBy"); }
	public boolean supportsExtendedSQLGrammar() throws SQLException { throw new SQLFeatureNotSupportedException("supportsExtendedSQLGrammar"); }
	public boolean supportsFullOuterJoins() throws SQLException { throw new SQLFeatureNotSupportedException("supportsFullOuterJoins"); }
	public boolean supportsGetGeneratedKeys() throws SQLException { throw new SQLFeatureNotSupportedException("supportsGetGeneratedKeys"); }
	public boolean supportsGroupBy() throws SQLException { throw new SQLFeatureNotSupportedException("supportsGroupBy"); }
	public boolean supportsGroupByBeyondSelect() throws SQLException { throw new SQLFeatureNotSupportedException("supportsGroupByBeyondSelect"); }
	public boolean supportsGroupByUnrelated() throws SQLException { throw new SQLFeatureNotSupportedException("supportsGroupByUnrelated"); }
	public boolean supportsIntegrityEnhancementFacility() throws SQLException { throw new SQLFeatureNotSupportedException("supportsIntegrityEnhancementFacility"); }
	public boolean supportsLikeEscapeClause() throws SQLException { throw new SQLFeatureNotSupportedException("supportsLikeEscapeClause"); }
	public boolean supportsLimitedOuterJoins() throws SQLException { throw new SQLFeatureNotSupportedException("supportsLimitedOuterJoins"); }
	public boolean supportsMinimumSQLGrammar() throws SQLException { throw new SQLFeatureNotSupportedException("supportsMinimumSQLGrammar"); }
	public boolean supportsMixedCaseIdentifiers() throws SQLException { throw new SQLFeatureNotSupportedException("supportsMixedCaseIdentifiers"); }
	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { throw new SQLFeatureNotSupportedException("supportsMixedCaseQuotedIdentifiers"); }
	public boolean supportsMultipleOpenResults() throws SQLException { throw new SQLFeatureNotSupportedException("supportsMultipleOpenResults"); }
	public boolean supportsMultipleResultSets() throws SQLException { throw new SQLFeatureNotSupportedException("supportsMultipleResultSets"); }
	public boolean supportsMultipleTransactions() throws SQLException { throw new SQLFeatureNotSupportedException("supportsMultipleTransactions"); }
	public boolean supportsNamedParameters() throws SQLException { throw new SQLFeatureNotSupportedException("supportsNamedParameters"); }
	public boolean supportsNonNullableColumns() throws SQLException { throw new SQLFeatureNotSupportedException("supportsNonNullableColumns"); }
	public boolean supportsOpenCursorsAcrossCommit() throws SQLException { throw new SQLFeatureNotSupportedException("supportsOpenCursorsAcrossCommit"); }
	public boolean supportsOpenCursorsAcrossRollback() throws SQLException { throw new SQLFeatureNotSupportedException("supportsOpenCursorsAcrossRollback"); }
	public boolean supportsOpenStatementsAcrossCommit() throws SQLException { throw new SQLFeatureNotSupportedException("supportsOpenStatementsAcrossCommit"); }
	public boolean supportsOpenStatementsAcrossRollback() throws SQLException { throw new SQLFeatureNotSupportedException("supportsOpenStatementsAcrossRollback"); }
	public boolean supportsOrderByUnrelated() throws SQLException { throw new SQLFeatureNotSupportedException("supportsOrderByUnrelated"); }
	public boolean supportsOuterJoins() throws SQLException { throw new SQLFeatureNotSupportedException("supportsOuterJoins"); }
	public boolean supportsPositionedDelete() throws SQLException { throw new SQLFeatureNotSupportedException("supportsPositionedDelete"); }
	public boolean supportsPositionedUpdate() throws SQLException { throw new SQLFeatureNotSupportedException("supportsPositionedUpdate"); }
	public boolean supportsResultSetConcurrency(int p0, int p1) throws SQLException { throw new SQLFeatureNotSupportedException("supportsResultSetConcurrency"); }
	public boolean supportsResultSetHoldability(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("supportsResultSetHoldability"); }
	public boolean supportsResultSetType(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("supportsResultSetType"); }
	public boolean supportsSavepoints() throws SQLException { throw new SQLFeatureNotSupportedException("supportsSavepoints"); }
	public boolean supportsSchemasInDataManipulation() throws SQLException { throw new SQLFeatureNotSupportedException("supportsSchemasInDataManipulation"); }
	public boolean supportsSchemasInIndexDefinitions() throws SQLException { throw new SQLFeatureNotSupportedException("supportsSchemasInIndexDefinitions"); }
	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { throw new SQLFeatureNotSupportedException("supportsSchemasInPrivilegeDefinitions"); }
	public boolean supportsSchemasInProcedureCalls() throws SQLException { throw new SQLFeatureNotSupportedException("supportsSchemasInProcedureCalls"); }
	public boolean supportsSchemasInTableDefinitions() throws SQLException { throw new SQLFeatureNotSupportedException("supportsSchemasInTableDefinitions"); }
	public boolean supportsSelectForUpdate() throws SQLException { throw new SQLFeatureNotSupportedException("supportsSelectForUpdate"); }
	public boolean supportsStatementPooling() throws SQLException { throw new SQLFeatureNotSupportedException("supportsStatementPooling"); }
	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { throw new SQLFeatureNotSupportedException("supportsStoredFunctionsUsingCallSyntax"); }
	public boolean supportsStoredProcedures() throws SQLException { throw new SQLFeatureNotSupportedException("supportsStoredProcedures"); }
	public boolean supportsSubqueriesInComparisons() throws SQLException { throw new SQLFeatureNotSupportedException("supportsSubqueriesInComparisons"); }
	public boolean supportsSubqueriesInExists() throws SQLException { throw new SQLFeatureNotSupportedException("supportsSubqueriesInExists"); }
	public boolean supportsSubqueriesInIns() throws SQLException { throw new SQLFeatureNotSupportedException("supportsSubqueriesInIns"); }
	public boolean supportsSubqueriesInQuantifieds() throws SQLException { throw new SQLFeatureNotSupportedException("supportsSubqueriesInQuantifieds"); }
	public boolean supportsTableCorrelationNames() throws SQLException { throw new SQLFeatureNotSupportedException("supportsTableCorrelationNames"); }
	public boolean supportsTransactionIsolationLevel(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("supportsTransactionIsolationLevel"); }
	public boolean supportsTransactions() throws SQLException { return false; }
	public boolean supportsUnion() throws SQLException { throw new SQLFeatureNotSupportedException("supportsUnion"); }
	public boolean supportsUnionAll() throws SQLException { throw new SQLFeatureNotSupportedException("supportsUnionAll"); }
	public boolean updatesAreDetected(int p0) throws SQLException { throw new SQLFeatureNotSupportedException("updatesAreDetected"); }
	public boolean usesLocalFilePerTable() throws SQLException { throw new SQLFeatureNotSupportedException("usesLocalFilePerTable"); }
	public boolean usesLocalFiles() throws SQLException { throw new SQLFeatureNotSupportedException("usesLocalFiles"); }
	public int getDatabaseMajorVersion() throws SQLException { throw new SQLFeatureNotSupportedException("getDatabaseMajorVersion"); }
	public int getDatabaseMinorVersion() throws SQLException { throw new SQLFeatureNotSupportedException("getDatabaseMinorVersion"); }
	public int getDefaultTransactionIsolation() throws SQLException { throw new SQLFeatureNotSupportedException("getDefaultTransactionIsolation"); }
	public int getDriverMajorVersion() { return new ServiceNowDriver().getMajorVersion(); }
	public int getDriverMinorVersion() { return new ServiceNowDriver().getMinorVersion(); }
	public int getJDBCMajorVersion() throws SQLException { throw new SQLFeatureNotSupportedException("getJDBCMajorVersion"); }
	public int getJDBCMinorVersion() throws SQLException { throw new SQLFeatureNotSupportedException("getJDBCMinorVersion"); }
	public int getMaxBinaryLiteralLength() throws SQLException { throw new SQLFeatureNotSupportedException("getMaxBinaryLiteralLength"); }
	public int getMaxCatalogNameLength() throws SQLException { throw new SQLFeatureNotSupportedException("getMaxCatalogNameLength"); }
	public int getMaxCharLiteralLength() throws SQLException { throw new SQLFeatureNotSupportedException("getMaxCharLiteralLength"); }
	public int getMaxColumnNameLength() throws SQLException { throw new SQLFeatureNotSupportedException("getMaxColumnNameLength"); }
	public int getMaxColumnsInGroupBy() throws SQLException { throw new SQLFeatureNotSupportedException("getMaxColumnsInGroupBy"); }
	public int getMaxColumnsInIndex() throws SQLException { throw new SQLFeatureNotSupportedException("getMaxColumnsInIndex"); }
	public int getMaxColumnsInOrderBy() throws SQLException { throw new SQLFeatureNotSupportedException("getMaxColumnsInOrderBy"); }
	public int getMaxColumnsInSelect() throws SQLException { throw new SQLFeatureNotSupportedException("getMaxColumnsInSelect"); }
	public int getMaxColumnsInTable() throws SQLException { throw new SQLFeatureNotSupportedException("getMaxColumnsInTable"); }
	public int getMaxConnections() throws SQLException { throw new SQLFeatureNotSupportedException("getMaxConnections"); }
	public int getMaxCursorNameLength() throws SQLException { throw new SQLFeatureNotSupportedException("getMaxCursorNameLength"); }
	public int getMaxIndexLength() throws SQLException { throw new SQLFeatureNotSupportedException("getMaxIndexLength"); }
	public int getMaxProcedureNameLength() throws SQLException { throw new SQLFeatureNotSupportedException("getMaxProcedureNameLength"); }
	public int getMaxRowSize() throws SQLException { throw new SQLFeatureNotSupportedException("getMaxRowSize"); }
	public int getMaxSchemaNameLength() throws SQLException { throw new SQLFeatureNotSupportedException("getMaxSchemaNameLength"); }
	public int getMaxStatementLength() throws SQLException { throw new SQLFeatureNotSupportedException("getMaxStatementLength"); }
	public int getMaxStatements() throws SQLException { throw new SQLFeatureNotSupportedException("getMaxStatements"); }
	public int getMaxTableNameLength() throws SQLException { throw new SQLFeatureNotSupportedException("getMaxTableNameLength"); }
	public int getMaxTablesInSelect() throws SQLException { throw new SQLFeatureNotSupportedException("getMaxTablesInSelect"); }
	public int getMaxUserNameLength() throws SQLException { throw new SQLFeatureNotSupportedException("getMaxUserNameLength"); }
	public int getResultSetHoldability() throws SQLException { throw new SQLFeatureNotSupportedException("getResultSetHoldability"); }
	public int getSQLStateType() throws SQLException { throw new SQLFeatureNotSupportedException("getSQLStateType"); }
}
