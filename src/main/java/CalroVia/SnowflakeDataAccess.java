package CalroVia;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Snowflake to inherit from basedata access, and overwrite the specific functional interface. 
 */
public class SnowflakeDataAccess extends BaseDataAccess {

    /**
	 * Construction to inherit from the super construction.
	 *
	 * @param connection The connection passed to the base data access.
	 */
	public SnowflakeDataAccess(Connection2 connection) {
        super(connection);
	}

	/**
	 * Overrides to set the specific snowflake configuration.
	 * 
	 * @return Returns the provider config with overrides.
	 */
    @Override
    public ProviderConfig getProviderConfig() {
        // Rebuilt from the base config on every call and stored in the providerConfig field before
        // both flags are set on it.
        providerConfig = super.getProviderConfig();
        providerConfig.allowTempTables = true;
        providerConfig.allowNativeExecute = true;
        return providerConfig;
    }
    /**
     * Overrides the render statement with the rename table renders.
     *
     * In a rename table statement, a new table name without catalog and schema takes the catalog and schema
     * of the renamed table.
     * @param statement The Sql Statement to render
     * @return renders the statement
     * @throws Exception
     */
    @Override
    public String translateQuery(SqlStatement statement) throws Exception {
        // Only ALTER statements are inspected; every other statement goes to the base class
        // unchanged.
        if (statement instanceof AlterStatement ){
            AlterStatement alterStatement = (AlterStatement ) statement;
            // getOperation() must be non-null here, and a RENAME_TABLE action is cast to
            // RenameTableAction.
            if (alterStatement.getOperation().getActionType() == QueryType.RENAME_TABLE) {
                // Previous table name.
                TableRef source = alterStatement.getTable();
                // New table name.
                TableRef table = ((RenameTableAction)alterStatement.getOperation()).getNewTable();
                // The new name has neither catalog nor schema.
                if(StringUtils.isNullOrEmpty(table.getCatalog()) && StringUtils.isNullOrEmpty(table.getSchema())) {
                    // Reached only when both catalog and schema are empty; a new name with just
                    // one of them set is left as given.
                    String tableName = table.getTable();
                    // Qualify the new name with the catalog and schema of the source table.
                    RenameTableAction  altertable = new RenameTableAction(new TableRef(source.getCatalog(), source.getSchema(), tableName));
                    // setOperation changes the statement passed in, so the caller's AlterStatement
                    // keeps the qualified name after translation. Example: renaming DB.SCH.OLD to
                    // NEW becomes a rename to DB.SCH.NEW.
                    alterStatement.setOperation(altertable);
                }
            }
            // Both branches end in super.translateQuery; this one passes the same, possibly
            // rewritten, object.
            return super.translateQuery(alterStatement);
        }
        return super.translateQuery(statement);
    }

    @Override
    public String getDataAccessName(){
        return "CDATASnowflakeDataAccess";
    }
    /**
     * Reads the type information from Snowflake.
     *
     * @return The list of type info read from Snowflake.
     * @throws SQLException
     */
    @Override
    protected Vector getTypeInfo() throws SQLException  {
        // The fixed list is always returned; the driver is consulted only to decide whether a UUID
        // entry is appended.
        Vector types = new Vector();
        TypeInfo str = new TypeInfo();
        str.typeName = "VARCHAR";
        str.dataType = Types.VARCHAR;
        str.precision = 16777216;
        str.createFormat = "VARCHAR";
        str.createParams = null;
        str.localTypeName = "VARCHAR";
        str.bestMatch = true;
        str.simpleType = true;
        str.defaultPrecision = null;
        str.defaultScale = null;
        types.add(str);
        TypeInfo ch = new TypeInfo();
        ch.typeName = "CHAR";
        ch.dataType = Types.CHAR;
        ch.precision = Integer.MAX_VALUE;
        ch.createFormat = "CHAR({0})";
        ch.createParams = "length";
        ch.localTypeName = "CHAR";
        ch.bestMatch = false;
        ch.simpleType = true;
        ch.defaultPrecision = null;
        ch.defaultScale = null;
        types.add(ch);
        TypeInfo stringnvarchart = new TypeInfo();
        stringnvarchart.typeName = "VARIANT";
        // dataType and realDataType both use 65536, the same value getDefaultSize returns for
        // VARIANT.
        stringnvarchart.realDataType = 65536;
        stringnvarchart.dataType = 65536 ;
        stringnvarchart.precision = Integer.MAX_VALUE;
        stringnvarchart.createFormat = "VARIANT";
        stringnvarchart.createParams = "length";
        stringnvarchart.localTypeName = "VARIANT";
        stringnvarchart.bestMatch = true;
        stringnvarchart.simpleType = true;
        stringnvarchart.defaultPrecision = null;
        stringnvarchart.defaultScale = null;
        // Adds bit value 2 while keeping any flags already set.
        stringnvarchart.flags = stringnvarchart.flags|2;
        types.add(stringnvarchart);

        TypeInfo bit = new TypeInfo();
        bit.typeName = "BIT";
        bit.dataType = Types.BOOLEAN;
        bit.precision = 1;
        bit.createFormat = "BIT";
        bit.createParams = null;
        bit.localTypeName = "BIT";
        bit.bestMatch = true;
        bit.simpleType = true;
        bit.defaultPrecision = null;
        bit.defaultScale = null;
        types.add(bit);
        TypeInfo binary = new TypeInfo();
        binary.typeName = "BINARY";
        binary.dataType = Types.BINARY;
        binary.precision = 8388608;
        binary.createFormat = "BINARY({0})";
        binary.createParams = "length";
        binary.localTypeName = "BINARY";
        binary.bestMatch = false;
        binary.simpleType = true;
        binary.defaultPrecision = null;
        binary.defaultScale = null;
        types.add(binary);
        TypeInfo varbinary = new TypeInfo();
        varbinary.typeName = "VARBINARY";
        varbinary.dataType = Types.VARBINARY;
        varbinary.precision = 8388608;
        varbinary.createFormat = "VARBINARY({0})";
        varbinary.createParams = "length";
        varbinary.localTypeName = "VARBINARY";
        varbinary.bestMatch = false;
        varbinary.simpleType = true;
        varbinary.defaultPrecision = null;
        varbinary.defaultScale = null;
        types.add(varbinary);
        TypeInfo bigint = new TypeInfo();
        bigint.typeName = "BIGINT";
        bigint.dataType = Types.BIGINT;
        bigint.precision = 19;
        bigint.createFormat = "BIGINT";
        bigint.createParams = null;
        bigint.localTypeName = "BIGINT";
        bigint.bestMatch = true;
        bigint.simpleType = true;
        bigint.defaultPrecision = null;
        bigint.defaultScale = null;
        types.add(bigint);
        TypeInfo integer = new TypeInfo();
        integer.typeName = "INTEGER";
        integer.dataType = Types.INTEGER;
        integer.precision = 10;
        integer.createFormat = "INTEGER";
        integer.createParams = null;
        integer.localTypeName = "INTEGER";
        integer.bestMatch = true;
        integer.simpleType = true;
        integer.defaultPrecision = null;
        integer.defaultScale = null;
        types.add(integer);
        TypeInfo smallint = new TypeInfo();
        smallint.typeName = "SMALLINT";
        smallint.dataType = Types.SMALLINT;
        smallint.precision = 5;
        smallint.createFormat = "SMALLINT";
        smallint.createParams = null;
        smallint.localTypeName = "SMALLINT";
        smallint.bestMatch = true;
        smallint.simpleType = true;
        smallint.defaultPrecision = null;
        smallint.defaultScale = null;
        types.add(smallint);
        TypeInfo flt = new TypeInfo();
        flt.typeName = "FLOAT";
        flt.dataType = Types.FLOAT;
        flt.precision = 24;
        flt.createFormat = "FLOAT";
        flt.createParams = null;
        flt.localTypeName = "FLOAT";
        flt.bestMatch = true;
        flt.simpleType = true;
        flt.defaultPrecision = null;
        flt.defaultScale = null;
        types.add(flt);
        TypeInfo dbl = new TypeInfo();
        dbl.typeName = "DOUBLE";
        dbl.dataType = Types.DOUBLE;
        dbl.precision = 53;
        dbl.createFormat = "DOUBLE";
        dbl.createParams = null;
        dbl.localTypeName = "DOUBLE";
        dbl.bestMatch = true;
        dbl.simpleType = true;
        dbl.defaultPrecision = null;
        dbl.defaultScale = null;
        types.add(dbl);
        TypeInfo dec = new TypeInfo();
        dec.typeName = "DECIMAL";
        dec.dataType = Types.DECIMAL;
        dec.precision = 38;
        // The only entry with two create parameters; it carries defaults 38 and 0 for them.
        dec.createFormat = "DECIMAL({0},{1})";
        dec.createParams = "precision, scale";
        dec.localTypeName = "DECIMAL";
        dec.bestMatch = true;
        dec.simpleType = false;
        dec.defaultPrecision = "38";
        dec.defaultScale = "0";
        types.add(dec);
        TypeInfo date = new TypeInfo();
        date.typeName = "DATE";
        date.dataType = Types.DATE;
        date.precision = 3;
        date.createFormat = "DATE";
        date.createParams = null;
        date.localTypeName = "DATE";
        date.bestMatch = true;
        date.simpleType = true;
        date.defaultPrecision = null;
        date.defaultScale = null;
        types.add(date);
        TypeInfo time = new TypeInfo();
        time.typeName = "TIME";
        time.dataType = Types.TIME;
        time.precision = 5;
        time.createFormat = "TIME";
        time.createParams = null;
        time.localTypeName = "TIME";
        time.bestMatch = true;
        time.simpleType = true;
        time.defaultPrecision = null;
        time.defaultScale = null;
        types.add(time);
        TypeInfo tsLtz = new TypeInfo();
        tsLtz.typeName = "TIMESTAMP_LTZ";
        tsLtz.dataType = 132184;
        // The custom dataType 132184 is paired with realDataType TIMESTAMP.
        tsLtz.realDataType = Types.TIMESTAMP;
        tsLtz.precision = 8;
        tsLtz.createFormat = "TIMESTAMP_LTZ";
        tsLtz.createParams = null;
        tsLtz.localTypeName = "TIMESTAMP_TZ";
        tsLtz.bestMatch = true;
        tsLtz.simpleType = true;
        tsLtz.defaultPrecision = null;
        tsLtz.defaultScale = null;
        types.add(tsLtz);
        TypeInfo tsNtz = new TypeInfo();
        tsNtz.typeName = "TIMESTAMP_NTZ";
        tsNtz.dataType = Types.TIMESTAMP;
        tsNtz.precision = 8;
        tsNtz.createFormat = "TIMESTAMP_NTZ";
        tsNtz.createParams = null;
        tsNtz.localTypeName = "TIMESTAMP";
        tsNtz.bestMatch = true;
        tsNtz.simpleType = true;
        tsNtz.defaultPrecision = null;
        tsNtz.defaultScale = null;
        types.add(tsNtz);
        ResultSet typeRs;
        try {
            // If the metadata call fails, the fixed list is returned with no UUID entry.
            typeRs = connection.getMetaData().getTypeInfo();
        } catch (Exception e) {
            // If for whatever reason the type info from the driver is not retrievable
            // return the base list.
            return types;
        }
        List typeNames = new ArrayList();
        // A null result set counts as no driver types.
        if (typeRs != null) {
            // Names are uppercased so the UUID check ignores case; a driver reporting "uuid" also
            // matches.
            while (typeRs.next()) {
                // add the type names to upper case to do a single list check.
                typeNames.add(typeRs.getString("TYPE_NAME").toUpperCase());
            }
        }
        // Appended last, and only when the driver lists UUID; it keeps typeName VARCHAR but
        // carries dataType 66647 with realDataType VARCHAR.
        if (typeNames.contains("UUID")){
            TypeInfo uid = new TypeInfo();
            uid.typeName = "VARCHAR";
            uid.dataType = 66647;
            uid.realDataType = Types.VARCHAR;
            uid.precision = 16;
            uid.createFormat = "VARCHAR";
            uid.createParams = null;
            uid.localTypeName = "UUID";
            uid.bestMatch = false;
            uid.simpleType = false;
            uid.defaultPrecision = null;
            uid.defaultScale = null;
            types.add(uid);
        }
        return types;
    }
    /**
     * Retrieves the schema information for a set of TableParams from Snowflake.
     *
     * @param catalog The database name.
     * @param schema The schema name.
     * @param table The table name.
     * @param columnPattern A wildcard pattern matching the set of columns to return.
     * @return The schema information. An array
     *      of column info structures, one per column.
     * @throws Exception Error while executing the query.
     */
    @Override
    public ColumnInfo[] getColumns(String catalog, String schema, String table, String columnPattern) throws Exception {

        prepareConnection();

        logMessage(StringUtils.format("Invoking getColumns({0}, {1}, {2})",
                new String[]{catalog, schema, table}) , 2);

        // Each non-null argument adds one condition: the first adds WHERE, later ones AND, and
        // params are added in the same order as the ? markers. Example: catalog null, schema "S",
        // table "T" gives " WHERE  SchemaName = ? AND  TableName = ?" with params S, T.
        StringBuilder filters = new StringBuilder();
        ParamList params = new ParamList();

        // Null skips a filter; an empty string still filters, as an equality with "".
        if (catalog != null) {
            // catalog is always the first condition, so it never needs AND.
            if (filters.length() == 0)
                filters.append(" WHERE ");
            filters.append(" CatalogName = ?");
            params.add(new BoundParameter("catalog", Types.VARCHAR, catalog));
        }
        if (schema != null) {
            if (filters.length() == 0)
                filters.append(" WHERE ");
            else
                filters.append(" AND ");
            filters.append(" SchemaName = ?");
            params.add(new BoundParameter("schema", Types.VARCHAR, schema));
        }
        if (table != null) {
            if (filters.length() == 0)
                filters.append(" WHERE ");
            else
                filters.append(" AND ");
            filters.append(" TableName = ?");
            params.add(new BoundParameter("table", Types.VARCHAR, table));
        }
        if (columnPattern != null) {
            if (filters.length() == 0)
                filters.append(" WHERE ");
            else
                filters.append(" AND ");
            // Only the column filter uses LIKE; catalog, schema and table are compared with =.
            filters.append(" ColumnName LIKE ?");
            params.add(new BoundParameter("columnPattern", Types.VARCHAR, columnPattern));
        }

        // With all four arguments null, this reads every row of sys_tablecolumns.
        return queryColumns("SELECT * FROM sys_tablecolumns" + filters.toString(), params);
    }
    /**
     * Queries the database for the list of columns and returns an array of the query results.
     * @param query String value with the query to be executed.
     * @param params The query parameters
     * @return List of ColumnInfo objects.
     * @throws Exception Error while executing the query.
     */
    private ColumnInfo[] queryColumns(String query, ParamList params) throws Exception {
        ResultReader reader = null;
        try {
            // If executeQuery throws, reader stays null and nothing is closed; otherwise reader is
            // closed even when readColumns throws.
            reader = executeQuery(query, params);
            ColumnInfo[] columns = readColumns(reader);
            logMessage("Success getColumns. columnCount:" + columns.length, 5);
            return columns;
        } finally {
            if (reader != null)
                reader.close();

        }
    }
    /**
     * Reads the columns into their respective ColumnInfo objects.
     * @param reader ResultReader object containing the rows returned from the query.
     * @return An array of ColumnInfo objects.
     * @throws Exception Error when reading rows.
     */
    private ColumnInfo[] readColumns(ResultReader reader) throws Exception {
        List<ColumnInfo> cols = new ArrayList<ColumnInfo>();
        if (cols != null) {
            // Iterate through the resultset.
            while (reader.next()) {
                // Pull the data required to build the ColumnInfo.
                String catalogName = reader.getString("CatalogName", "");
                String schemaName = reader.getString("SchemaName", "");
                String tableName = reader.getString("TableName", "");
                String columnName = reader.getString("ColumnName", "");
                // The second argument is the fallback handed to the reader; DataType -99, Ordinal
                // -1 and IsNullable true differ from the zero and false fallbacks used elsewhere.
                int type = reader.getInt("DataType", -99);
                int length = reader.getInt("Length", 0);
                int scale = reader.getInt("NumericScale", 0);
                boolean isNullable = reader.getBoolean("IsNullable", true);
                String description = reader.getString("Description", "");
                int ordinalPos = reader.getInt("Ordinal", -1);
                boolean isAutoincrement = reader.getBoolean("IsAutoIncrement", false);
                boolean isGeneratedColumn  = reader.getBoolean("IsGeneratedColumn", false);
                boolean isReadOnly  = reader.getBoolean("IsReadOnly", false);
                boolean isKey  = reader.getBoolean("IsKey", false);
                int numericPrecision = reader.getInt("NumericPrecision", 0);
                boolean isHidden = reader.getBoolean("IsHidden", false);
                String typeName = reader.getString("InternalType", "");

                // Name/value pairs: SystemDataType maps to InternalType, RealDbExtendDataType to
                // its default size. Example: InternalType VARIANT with Length 100 stores "65536",
                // since the override below ignores Length.
                List cdExports = new ArrayList();
                cdExports.add("SystemDataType");
                cdExports.add(typeName);
                cdExports.add("RealDbExtendDataType");
                cdExports.add(getDefaultSize(typeName, length) +"");
                // Construct the column.
                ColumnInfo column = new ColumnInfo(ordinalPos, catalogName, schemaName, tableName, columnName,
                        type, 0, length, numericPrecision, scale, isGeneratedColumn, true, isHidden, isNullable,
                        isReadOnly, isKey, isAutoincrement, description, null, cdExports);
                // Logged at level 2 for every column; the summary in queryColumns uses level 5.
                logMessage(StringUtils.format("ColumnInfo Catalog:{0}, Schema:{1}, Name:{2}, TypeName:{3}, TypeCode:{4}, Size:{5}, Precision:{6}, Scale:{7}, IsKey:{8}",
                        new String[]{column.getCatalog(), column.getSchema(), column.getName(), column.getTypeName(), column.getDataType() + "", column.getSize() + "",column.getPrecision()+ "", column.getScale()+ "", column.isKey() + ""}), 2);
                cols.add(column);
            }
        }
        // No rows gives an empty array, never null.
        return cols.toArray(new ColumnInfo[cols.size()]);
    }
    /**
     * Reads the get temp table keyword for Snowflake.
     *
     * @param isGlobal show the global or not.
     * @return The temp table Key word.
     * @throws Exception
     */
    @Override
    public String getTempTableKeyword(boolean isGlobal) throws Exception {
        // Driver major version 21 or above gives LOCAL TEMP, older drivers TEMP; createTempTable
        // repeats this test and must stay in step with it.
        return getDriverInfo().major >= 21 ? "LOCAL TEMP" : "TEMP";
    }

    /**
     * Create the temp table with the different db.
     *
     * @param source The table Name.
     * @param tempTableName temp table name.
     * @param suppressError Whether to drop an existing temp table first.
     * @param error Create options.
     * @return TableName
     * @throws Exception
     */
    @Override
    public TableRef createTempTable(TableRef source, TableRef tempTableName, boolean suppressError, TableOptions error) throws Exception{
        // Normalize each part of the temp table name.
        String newTableName = normalizeIdentifier(tempTableName.getTable());
        // All three name parts are normalized, and the same formatted name is used for the drop
        // and the create.
        TableRef newTempTable = new TableRef(normalizeIdentifier(tempTableName.getCatalog()), normalizeIdentifier(tempTableName.getSchema()), newTableName);
        String formatTempTable = formatTableName(newTempTable);
        // 1: Drop an existing table first if requested.
        if (suppressError) {
            // IF EXISTS keeps a missing table from failing; any other drop failure is logged at
            // level 2 and creation still goes ahead.
            String dropCommand = StringUtils.format("DROP TABLE IF EXISTS {0}", escapeName(formatTempTable));
            QueryObject dropQueryObj = new QueryObject(dropCommand, null, QueryType.UNKNOWN);
            try {
                execute(new ErrorListener(dropQueryObj,1), null, 0);
            } catch (Exception e) {
                // Ignore a drop error.
                logFormatted(2, "Unable to drop the temp table[{0}], " +
                        "error: {1}", new Object[]{formatTempTable, StringUtils.getMessage(e)});
            }
        }

        try{
            // This check runs after the optional drop, so the drop is attempted even when the
            // source name is missing; the exception thrown here is wrapped below.
            if(source == null || StringUtils.isNullOrEmpty(source.getTable()) || newTempTable == null || StringUtils.isNullOrEmpty(newTempTable.getTable())){
                throw new Exception("Lack of the original table name or temp table name.");
            }
            // 2. Create a temp table with command
            String tempKey = getDriverInfo().major >= 21 ? "LOCAL TEMP" : "TEMP";
            // LIKE copies the source table's column definitions into the new table. Example with a
            // version 21 driver: CREATE LOCAL TEMP TABLE <temp> LIKE <source>.
            String strCreate = StringUtils.format("CREATE {0} TABLE {1} LIKE {2}", new String[] {
                    // 1. LOCAL TEMP, or null on older driver versions.
                    tempKey,
                    // 2. Name of the target table.
                    formatTableName(newTempTable),
                    // 3. Name of the source table
                    formatTableName(source)});
            // Double quotes inside the statement are backslash-escaped so it fits in the quoted
            // NATIVEEXECUTE argument. Example: CREATE TEMP TABLE "t" LIKE "s" becomes
            // NATIVEEXECUTE "CREATE TEMP TABLE \"t\" LIKE \"s\"".
            String command = "NATIVEEXECUTE \""+strCreate.replace("\"", "\\\"")+"\"";
            QueryObject qo = new QueryObject(command, null, QueryType.UNKNOWN);
            executeWithOptions(new ErrorListener(qo, 1), null, 0, executeOptions, true);
            return newTempTable;
        } catch (Exception e){
            // Every failure in the block, including the missing-name check, is rethrown through
            // DataExceptions with the temp table's qualified name and the original message.
            throw DataExceptions.create(getProviderName(), "Failed to create the temp table '{0}'. " +
                    "Error message: [{1}].",
                    new Object[]{newTempTable == null ? "" : newTempTable.getQualifiedName(),
                    StringUtils.getMessage(e)});
        }
    }

    /**
     * Overriding for snowflake specific type.
     *
     * @param type The real db type.
     * @param variableSize The size from variable.
     * @return The default size for the type.
     */
    @Override
    protected int getDefaultSize(String type, int variableSize){
        // Case-insensitive, so "variant" also returns 65536 whatever variableSize is.
        if (StringUtils.equalsIgnoreCase("VARIANT", type)){
            return 65536;
        }
        return super.getDefaultSize(type, variableSize);
    }
}
