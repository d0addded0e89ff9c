/*
 * Answers metadata queries either through the provider's own meta query path or through a set of
 * catalog tables that it builds in the cache store. prepare must run first: it checks that the
 * command parses, picks a native or standard SQL translator from the provider settings, and stores
 * the translated SQL that executeQuery later runs. On the catalog path, missing tables are created
 * and filled from the provider's tables, views, columns, keys, procedures and foreign keys. Each
 * row is written by a generated INSERT whose @pN placeholders match the BoundParameter names added
 * in the same order. If that path fails, every catalog table is dropped so that the next query
 * rebuilds them.
 */
package CalroVia;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class SystemCatalogQuery extends UpdategramBase {

  /**
   * Created on the first prepare and reused on later calls to this instance, so a later settings
   * change does not swap translators.
   */
  private MetaSqlProvider metaSqlProvider = null;
  private String metaSql = null;
  /**
   * Shared by all instances and created lazily in toSqlName; it is used only for quoting names.
   */
  private static CommandContext commandContext = null;

  private static String tablesTableName = "asys_tables";
  private static String tableColumnsTableName = "asys_tablecolumns";
  private static String constraintsTableName = "asys_constraints";
  private static String constraintColumnsTableName = "asys_constraintcolumns";
  private static String proceduresTableName = "asys_procedures";
  private static String procedureParametersTableName = "asys_procedureparameters";
  private static String foreignKeysTableName = "asys_foreignkeys";

  /**
   * Lists every catalog table; the failure path in queryCatalog walks this list to drop them all.
   */
  protected static String[] systemTableNames = new String[] { tablesTableName, tableColumnsTableName, proceduresTableName, procedureParametersTableName,
                                                           constraintsTableName, constraintColumnsTableName, foreignKeysTableName };


  /* Schema for meta data tables */
  private static ColumnDefinition[] constraintColumnsColumns = {
    newColumn("Id", "VARCHAR", false, 200),
    newColumn("ConstraintId", "VARCHAR", false, 200),
    newColumn("ColumnId", "VARCHAR", false, 200)
  };

  private static ColumnDefinition[] constraintsColumns = {
    newColumn("Id", "VARCHAR", false, 200),
    newColumn("TableName", "VARCHAR", false, 200),
    newColumn("ConstraintName", "VARCHAR", false, 200),
    newColumn("ConstraintType", "VARCHAR", false, 40)
  };

  private static ColumnDefinition[] procedureParametersColumns = {
    newColumn("Id", "VARCHAR", false, 200),
    newColumn("ParentId", "VARCHAR", false, 200),
    newColumn("CatalogName", "VARCHAR", false, 200),
    newColumn("SchemaName", "VARCHAR", false, 200),
    newColumn("ProcedureName", "VARCHAR", false, 200),
    newColumn("ParameterName", "VARCHAR", false, 200),
    newColumn("Ordinal", "INTEGER", false, 200),
    newColumn("Direction", "VARCHAR", false, 10),
    newColumn("DataType", "VARCHAR", false, 200),
    newColumn("Scale", "INTEGER", false, 200)
  };

  private static ColumnDefinition[] proceduresColumns = {
    newColumn("Id", "VARCHAR", false, 200),
    newColumn("CatalogName", "VARCHAR", false, 200),
    newColumn("SchemaName", "VARCHAR", false, 200),
    newColumn("ProcedureName", "VARCHAR", false, 200),
    newColumn("ProcedureType", "VARCHAR", false, 200),
  };

  /**
   * The integer columns here use length 0, which newColumn leaves without a length, unlike the
   * INTEGER columns given 200 in the other arrays.
   */
  private static ColumnDefinition[] tableColumnsColumns = {
    newColumn("Id", "VARCHAR", false, 200),
    newColumn("ParentId", "VARCHAR", false, 200),
    newColumn("CatalogName", "VARCHAR", false, 200),
    newColumn("SchemaName", "VARCHAR", false, 200),
    newColumn("ColumnName", "VARCHAR", false, 200),
    newColumn("Ordinal", "INTEGER", false, 0),
    newColumn("IsNullable", "INTEGER", false, 0),
    newColumn("DataType", "VARCHAR", false, 200),
    newColumn("IsDbGenerated", "INTEGER", false, 0),
    newColumn("IsOwnedByDB", "INTEGER", false, 0),
    newColumn("Scale", "INTEGER", false, 0),
  };

  // tables
  private static ColumnDefinition[] tablesColumns = {
    newColumn("Id", "VARCHAR", false, 200),
    newColumn("TableName", "VARCHAR", false, 200),
    newColumn("TableType", "VARCHAR", false, 200),
    newColumn("CatalogName", "VARCHAR", false, 200),
    newColumn("SchemaName", "VARCHAR", false, 200),
  };

  // foreign keys
  private static ColumnDefinition[] foreignKeysColumns = {
    newColumn("Id", "VARCHAR", false, 200),
    newColumn("ToColumnId", "VARCHAR", false, 200),
    newColumn("FromColumnId", "VARCHAR", false, 200),
    newColumn("ConstraintId", "VARCHAR", false, 200),
    newColumn("Ordinal", "INTEGER", false, 200)
  };


  @Override
  public void prepare() throws Exception {
    super.prepare();

    String query = request.getCommand().getText();
    QueryObject qObj = QueryObject.parse(query);

    // A command whose parse yields no statement is rejected before any translator is built.
    if (qObj.getStatement() == null) {
      throw ExceptionFactory2.create(ErrorCategory.STMT, "The '{0}' is invalid meta query.", new Object[] { request.getCommand().getText() });
    }

    if (this.metaSqlProvider == null) {

      if ((this.provider.getSettings()).isNativeMetaQuery()) {
        this.metaSqlProvider = new NativeMetaSqlProvider(this.provider);
      } else {
        this.metaSqlProvider = new StandardMetaSqlProvider(this.provider);
      }
    }

    // The raw command text is translated, not the parsed object. executeQuery depends on this
    // field being set.
    this.metaSql = this.metaSqlProvider.translate(query);
  }

  @Override
  public QueryResult executeQuery() throws Exception
  {
    // The setting is read again here, so the path taken follows the current setting even though
    // the translator was chosen during prepare.
    if ((provider.getSettings()).isNativeMetaQuery()) {
      return queryMetaData();
    }

    return queryCatalog();
  }

  private QueryResult queryCatalog() throws Exception {
    // The connection comes from the cache store, which holds the catalog tables.
    Connection conn = provider.getCacheManager().getStore().openConnection();
    try {


        // Builds the catalog tables only if they are missing; once built they persist across
        // queries until the failure path drops them.
        initializeSystemTables(conn);

        if (conn != null) {
        // Runs the translated SQL as a read-only select over the catalog tables, binding this
        // query's parameters.
        this.preparedQuery = conn.prepare(new ErrorListener(new QueryObject(this.metaSql, null, QueryType.SELECT), 1, null));
        this.preparedQuery.setReadOnly(true);
        return conn.execute(this.preparedQuery, this.parameters, 0);
        }


    } catch (Exception ex) {

      // drop the cached system tables so that they are rebuilt on the next query
      for (int i = 0; i < systemTableNames.length; i++) {
        QueryOptions opts = null;
        QueryResult catalogResult = null;

        // Each drop is tried on its own and its error is ignored, so one missing table does not
        // stop the others from being dropped. The original exception is rethrown after the
        // connection closes.
        try {
          opts = conn.prepare(new ErrorListener(new QueryObject("DROP TABLE " + toSqlName(ObjectName.parse(systemTableNames[i]).normalize()), null, QueryType.DROP), 1));
          catalogResult = conn.execute(opts, null, 0);
        } catch (Exception e) {

        } finally {
          if (catalogResult != null) {
            catalogResult.close();
          }
          if (opts != null) {
            opts.close();
          }
        }
      }
      conn.close();

      throw ex;
    }
    // Reached only when the connection is null; returns an empty result with no columns.
    return new EmptyResultBuilder(provider, null).build(new ColumnInfo[0], new Vector<Vector>()).getResult();
  }


  private QueryResult queryMetaData() throws Exception {
    // The translated SQL is parsed again here and handed to a fresh executor in mode 1, together
    // with this query's parameters.
    QueryObject qObj = QueryObject.parse(this.metaSql);

    MetaQueryExecutor executor = new MetaQueryExecutor();

    executor.setProvider(this.provider);
    executor.query = qObj;
    executor.mode = 1;
    return executor.execute(this.parameters);
  }


  /**
   * Only two tables are probed; if either is missing, createTables drops and recreates all seven
   * before filling them. Tables are written first, then views, both through insertTableMetadata,
   * then procedures, and foreign keys last.
   */
  private void initializeSystemTables(Connection conn) throws Exception {
    if (!systemTablesExist(conn)) {
      createTables(conn);
      TypeInfo commonTypes = provider.getTypeInfo();
      TableListOptions tableOptions = new TableListOptions();
      tableOptions.includeSystemTables = false;
      tableOptions.expandCatalogSchemas = provider.getBoolean(ConfigKeys.ExpandCatalogSchemas, true);
      tableOptions.sortTables = provider.getBoolean(ConfigKeys.SortTables, true);
      TableRecord[] tables;
      tables = provider.getTables(null, null, null, tableOptions);
      for (int i = 0; i < tables.length; i++) {

        String tableName = tables[i].getTableName();
        String catalogName = tables[i].getCatalogName();
        String schemaName = tables[i].getSchemaName();
        String tableType = tables[i].getTableType();
        ColumnListOptions columnOptions = new ColumnListOptions();
        columnOptions.includeKeys = true;
        columnOptions.includeHidden = false;
        columnOptions.includeTypes = true;
        // Columns are listed with keys and types but without hidden ones; the API call column
        // appears only if ShowAPICallColumn is set.
        columnOptions.showApiCallColumn = provider.getBooleanProperty("ShowAPICallColumn", false);
        TableDefinition tableDef = new TableDefinition(provider.getColumns(catalogName, schemaName, tableName, columnOptions));
        tableDef = tableDef.resolve(tableName, false, commonTypes);
        insertTableMetadata(conn, catalogName, schemaName, tableName, tableType, tableDef);
      }


      TableListOptions viewOptions = new TableListOptions();
      viewOptions.includeSystemTables = false;
      viewOptions.expandCatalogSchemas = provider.getBoolean(ConfigKeys.ExpandCatalogSchemas, true);
      viewOptions.sortTables = provider.getBoolean(ConfigKeys.SortTables, true);
      TableRecord[] views;
      views = provider.getViews(null, null, null, viewOptions);
      for (int i = 0; i < views.length; i++) {

        String viewName = views[i].getTableName();
        String catalogName = views[i].getCatalogName();
        String schemaName = views[i].getSchemaName();
        // The type comes from the view record, so views are stored in asys_tables next to tables
        // and are told apart only by TableType.
        String viewType = views[i].getTableType();
        ColumnListOptions columnOptions = new ColumnListOptions();
        columnOptions.includeKeys = true;
        columnOptions.includeHidden = false;
        columnOptions.includeTypes = true;
        columnOptions.showApiCallColumn = provider.getBooleanProperty("ShowAPICallColumn", false);
        TableDefinition viewDef = new TableDefinition(provider.getColumns(catalogName, schemaName, viewName, columnOptions));
        viewDef = viewDef.resolve(viewName, false, commonTypes);
        insertTableMetadata(conn, catalogName, schemaName, viewName, viewType, viewDef);


      }

      // Each procedure gets its own row and deduplicated parameter rows through insertProcedure.
      ProcedureMetadataList procMetaList = provider.getProcedures(null, null, null);
      for (int i = 0; i < procMetaList.getCount(); i++) {
        String procName = procMetaList.getProcedureName(i);
        String catalogName = procMetaList.getCatalogName(i);
        String schemaName = procMetaList.getSchemaName(i);
        insertProcedure(conn, catalogName, schemaName, procName, provider.getProcedureParameters(catalogName, schemaName, procName));
      }

      // Foreign keys come from a separate query over sys_foreignkeys rather than being read per
      // table.
      populateForeignKeys(conn);
    }

  }

  private boolean systemTablesExist(Connection conn) throws Exception {
    // True only when both asys_tables and asys_tablecolumns exist; the other five tables are not
    // checked.
    return TableChecker.tableExists(conn, ObjectName.parse(tablesTableName).normalize()) &&
           TableChecker.tableExists(conn, ObjectName.parse(tableColumnsTableName).normalize());
  }

  private void createTables(Connection conn) throws Exception {
    createTable(conn, toTableName(tablesTableName), tablesColumns);
    createTable(conn, toTableName(tableColumnsTableName), tableColumnsColumns);
    createTable(conn, toTableName(proceduresTableName), proceduresColumns);
    createTable(conn, toTableName(procedureParametersTableName), procedureParametersColumns);
    createTable(conn, toTableName(constraintsTableName), constraintsColumns);
    createTable(conn, toTableName(constraintColumnsTableName), constraintColumnsColumns);
    createTable(conn, toTableName(foreignKeysTableName), foreignKeysColumns);

  }

  /**
   * Any existing table of that name is dropped first, so a recreated table always starts empty.
   * The CREATE TABLE text is generated by visiting a statement object with a fresh local context,
   * which shadows the shared static one.
   */
  private void createTable(Connection conn, ObjectName tableName, ColumnDefinition[] columns) throws Exception {

    if (TableChecker.tableExists(conn, tableName)) {
      executeUpdate(conn, "DROP TABLE " + toSqlName(tableName), (ParamList)null);
    }

    CreateTableStatement stmt = new CreateTableStatement(null);
    stmt.setTableName(tableName);

    ColumnList columnList = new ColumnList();
    for (int i = 0; i < columns.length; i++) {
      columnList.add(columns[i]);
    }
    stmt.setColumns(columnList);
    CommandContext commandContext = CommandContext.create();
    commandContext.visit((SqlElement) stmt);
    String sql = commandContext.getSql();

    executeUpdate(conn, sql, null);
  }


  /**
   * Writes one asys_tables row, then one asys_tablecolumns row for each column index, then
   * constraint rows for the primary key columns.
   */
  private void insertTableMetadata(Connection conn, String catalogName, String schemaName, String tableName, String
          tableType, TableDefinition tableDef) throws Exception {
      insertTableRow(conn, catalogName, schemaName, tableName, tableType);

      for (int i = 0; i < tableDef.getColumnCount(); i++) {
        insertColumn(conn, tableName, tableDef, i);
      }

    insertPrimaryKeys(conn, tableName, tableDef);
  }

  /**
   * Each primary key column gets its own constraint named pk_<catalog>_<schema>_<table>_<column>,
   * such as "pk_cat_dbo_Orders_Id". A two-column key therefore yields two constraints, each with
   * one constraint column row.
   */
  private void insertPrimaryKeys(Connection conn, String tableName, TableDefinition tableDef) throws Exception {
    StringBuilder constraintNameBuilder = new StringBuilder();
    for (int i = 0; i < tableDef.getColumnCount(); i++) {
      if (!tableDef.isPrimaryKey(i)) {
        continue;
      }

      String stmt = buildSelectSql(toTableName(constraintsTableName), toColumnList(constraintsColumns));
      ParamList params = new ParamList();

      // Resetting the reused builder keeps the previous column's name from carrying over into this
      // one.
      constraintNameBuilder.setLength(0);
      constraintNameBuilder.append("pk_").append(tableDef.getCatalogName(i)).append("_").append(tableDef.getSchemaName(i)).append("_").append(
              tableDef.getTableName(i)).append("_").append(
              tableDef.getColumnName(i));
      String constraintName = constraintNameBuilder.toString();

      params.add(new BoundParameter("p0", 12, constraintName));
      // TableName holds the bracketed table id, such as "[cat][dbo][Orders]", which matches the Id
      // written to asys_tables.
      params.add(new BoundParameter("p1", 12, joinBracketed(new String[]{tableDef.getCatalogName(i), tableDef.getSchemaName(i), tableDef.getTableName(i)})));
      params.add(new BoundParameter("p2", 12, constraintName));
      params.add(new BoundParameter("p3", 12, "PRIMARY KEY"));

      executeUpdate(conn, stmt, params);
      // Cleared so that the constraint column insert adds only its own p0 to p2 entries.
      params.clear();

      stmt = buildSelectSql(toTableName(constraintColumnsTableName), toColumnList(constraintColumnsColumns));
      params.add(new BoundParameter("p0", 12, constraintName));
      params.add(new BoundParameter("p1", 12, constraintName));
      params.add(new BoundParameter("p2", 12, joinBracketed(new String[]{tableDef.getCatalogName(i), tableDef.getSchemaName(i), tableDef.getTableName(i), tableDef.getColumnName(i)})));
      executeUpdate(conn, stmt, params);
    }
  }

  /**
   * Id is the bracketed column id and ParentId is the bracketed table id, such as
   * "[cat][dbo][Orders][Id]" under "[cat][dbo][Orders]". Type code 12 is VARCHAR and 4 is INTEGER
   * in java.sql.Types; the flag columns bind Booleans under the INTEGER code.
   */
  private void insertColumn(Connection conn, String tableName, TableDefinition tableDef, int i) throws Exception {
    String stmt = buildSelectSql(toTableName(tableColumnsTableName), toColumnList(tableColumnsColumns));
    int javaSqlType = tableDef.getDataType(i);
    ParamList params = new ParamList();
    params.add(new BoundParameter("p0", 12, joinBracketed(new String[]{tableDef.getCatalogName(i), tableDef.getSchemaName(i), tableDef.getTableName(i), tableDef.getColumnName(i)})));
    params.add(new BoundParameter("p1", 12, joinBracketed(new String[]{tableDef.getCatalogName(i), tableDef.getSchemaName(i), tableDef.getTableName(i)})));
    params.add(new BoundParameter("p2", 12, tableDef.getCatalogName(i)));
    params.add(new BoundParameter("p3", 12, tableDef.getSchemaName(i)));
    params.add(new BoundParameter("p4", 12, tableDef.getColumnName(i)));
    params.add(new BoundParameter("p5", 4, Integer.valueOf(tableDef.getOrdinal(i))));
    params.add(new BoundParameter("p6", 4, Boolean.valueOf(tableDef.isNullable(i))));
    params.add(new BoundParameter("p7", 12, sqlTypeName(tableDef.getDataType(i), "varchar")));
    // IsDbGenerated comes from isRequiredColumn, so it is set for auto-increment columns and for
    // required columns alike.
    params.add(new BoundParameter("p8", 4, Boolean.valueOf(isRequiredColumn(i, tableDef))));
    params.add(new BoundParameter("p9", 4, Boolean.valueOf(tableDef.isOwnedByDb(i))));
    // Scale is the default for the column's type code, not a value reported for each column.
    params.add(new BoundParameter("p10", 4, Integer.valueOf(TypeUtil.getDefaultScale(javaSqlType))));

    executeUpdate(conn, stmt, params);
  }

  private void insertTableRow(Connection conn, String catalogName, String schemaName, String tableName, String tableType) throws Exception {
    String stmt = buildSelectSql(toTableName(tablesTableName), toColumnList(tablesColumns));
    ParamList params = new ParamList();
    // The row Id uses the same bracketed form that column and constraint rows use as their parent
    // id.
    String id = joinBracketed(new String[] {catalogName, schemaName, tableName });
    params.add(new BoundParameter("p0", 12, id));
    params.add(new BoundParameter("p1", 12, tableName));
    params.add(new BoundParameter("p2", 12, tableType));
    params.add(new BoundParameter("p3", 12, catalogName));
    params.add(new BoundParameter("p4", 12, schemaName));
    executeUpdate(conn, stmt, params);
  }

  /**
   * Writes the procedure row first, then the parameter rows. Parameter ids are compared
   * upper-cased, so "Id" and "ID" collapse into one row. When two ids collide, an entry with
   * direction 1 is replaced by a later one with any other direction; otherwise the first entry is
   * kept.
   */
  public void insertProcedure(Connection conn,
        String catalogName, String schemaName, String procName, ProcedureMetadata procMeta) throws Exception {
    insertProcedureRow(conn, catalogName, schemaName, procName, "PROCEDURE");
    // one entry per parameter name; an input-only entry gives way to another direction
    Hashtable parameterList = new Hashtable();
    for (int i = 0; i < procMeta.getParameterCount(); i++) {
      String paramName = procMeta.getParameterId(i).toUpperCase();
      if (parameterList.containsKey(paramName))
      {
        int currentWeight = procMeta.getDirection(((Integer)parameterList.get(paramName)).intValue());
        int newWeight = procMeta.getDirection(i);
        if ((currentWeight == 1) && (newWeight != 1)) {
          parameterList.put(paramName, Integer.valueOf(i));
        }
      } else {
        parameterList.put(paramName, Integer.valueOf(i));
      }
    }
    // Hashtable key order is unspecified, so parameter rows are inserted in no fixed order; the
    // Ordinal column carries each parameter's position.
    Enumeration params = parameterList.keys();
    while (params.hasMoreElements())
    {
      String key = (String)params.nextElement();
      int ix = ((Integer)parameterList.get(key)).intValue();
      insertProcedureParameter(conn, procName, procMeta, ix);
    }
  }

  private void insertProcedureParameter(Connection conn, String procName,
        ProcedureMetadata procMeta, int ix) throws Exception {
    String stmt = buildSelectSql(toTableName(procedureParametersTableName), toColumnList(procedureParametersColumns));
    ParamList params = new ParamList();

    // The Id keeps the parameter id's original case, even though deduplication used the
    // upper-cased form.
    params.add(new BoundParameter("p0", 12, procMeta.getParameterId(ix)));
    params.add(new BoundParameter("p1", 12, joinBracketed(new String[]{procMeta.getCatalogName(ix), procMeta.getSchemaName(ix), procMeta.getProcedureName(ix)})));
    params.add(new BoundParameter("p2", 12, procMeta.getCatalogName(ix)));
    params.add(new BoundParameter("p3", 12, procMeta.getSchemaName(ix)));
    params.add(new BoundParameter("p4", 12, procMeta.getProcedureName(ix)));
    params.add(new BoundParameter("p5", 12, procMeta.getParameterName(ix)));
    // Ordinal is bound as a string under the INTEGER code.
    params.add(new BoundParameter("p6", 4, procMeta.getOrdinal(ix) + ""));
    // Direction 1 is written as IN, and every other direction value as INOUT.
    params.add(new BoundParameter("p7", 12, procMeta.getDirection(ix) == 1 ? "IN" : "INOUT"));
    int javaSqlType = procMeta.getDataType(ix);

     params.add(new BoundParameter("p8", 12, sqlTypeName(procMeta.getDataType(ix), "varchar")));
    params.add(new BoundParameter("p9", 4, Integer.valueOf(TypeUtil.getDefaultScale(javaSqlType))));
    executeUpdate(conn, stmt, params);
  }

  private void insertProcedureRow(Connection conn, String catalogName, String schemaName, String procName, String procType) throws Exception {
    String stmt = buildSelectSql(toTableName(proceduresTableName), toColumnList(proceduresColumns));
    ParamList params = new ParamList();
    String id = joinBracketed(new String[] {catalogName, schemaName, procName});
    params.add(new BoundParameter("p0", 12, id));
    params.add(new BoundParameter("p1", 12, catalogName));
    params.add(new BoundParameter("p2", 12, schemaName));
    params.add(new BoundParameter("p3", 12, procName));
    params.add(new BoundParameter("p4", 12, procType));
    executeUpdate(conn, stmt, params);
  }

  /**
   * Writes three rows, with fkName as both the row id and the constraint id. The first is an
   * asys_foreignkeys row linking the referencing column (FromColumnId) to the referenced one
   * (ToColumnId). The second is an asys_constraints row of type FOREIGN KEY on the referencing
   * table. The third is an asys_constraintcolumns row for the referencing column.
   */
  private void insertForeignKey(Connection conn, String fkName, String catalogName, String schemaName, String tableName, String columnName, String referencedCatalogName, String referencedSchemaName, String referencedTableName, String referencedColumnName, int ordinal) throws Exception
  {
    String stmt = buildSelectSql(toTableName(foreignKeysTableName), toColumnList(foreignKeysColumns));
    ParamList params = new ParamList();
    params.add(new BoundParameter("p0", 12, fkName));
    params.add(new BoundParameter("p1", 12, joinBracketed(new String[] { referencedCatalogName, referencedSchemaName, referencedTableName, referencedColumnName } )));
    params.add(new BoundParameter("p2", 12, joinBracketed(new String[] { catalogName, schemaName, tableName, columnName })));
    params.add(new BoundParameter("p3", 12, fkName));
    params.add(new BoundParameter("p4", 4, Integer.valueOf(ordinal)));
    executeUpdate(conn, stmt, params);

    stmt = buildSelectSql(toTableName(constraintsTableName), toColumnList(constraintsColumns));
    params = new ParamList();
    params.add(new BoundParameter("p0", 12, fkName));
    params.add(new BoundParameter("p1", 12, joinBracketed(new String[] {catalogName, schemaName, tableName})));
    params.add(new BoundParameter("p2", 12, fkName));
    params.add(new BoundParameter("p3", 12, "FOREIGN KEY"));
    executeUpdate(conn, stmt, params);
    params.clear();

    stmt = buildSelectSql(toTableName(constraintColumnsTableName), toColumnList(constraintColumnsColumns));
    params.add(new BoundParameter("p0", 12, fkName));
    params.add(new BoundParameter("p1", 12, fkName));
    params.add(new BoundParameter("p2", 12, joinBracketed(new String[] {catalogName, schemaName, tableName, columnName})));
    executeUpdate(conn, stmt, params);
  }

  /**
   * Reads imported foreign keys through runQuery, which goes to the provider rather than to the
   * cache connection, and writes each result row through insertForeignKey.
   */
  private void populateForeignKeys(Connection conn) throws Exception {
    QueryResult result = null;
    try {
      int columnFk = -1;
      int columnPkCatalog = -1;
      int columnPkSchema = -1;
      int columnPkTable = -1;
      int columnPkColumn = -1;
      int columnFkCatalog = -1;
      int columnFkSchema = -1;
      int columnFkTable = -1;
      int columnFkColumn = -1;
      String sql = "SELECT * FROM sys_foreignkeys WHERE ForeignKeyType='FOREIGNKEY_TYPE_IMPORT'";
      result = runQuery(sql, new ParamList());
      ColumnInfo[] columns = result.getColumns();
      // Result columns are found by case-insensitive name. A name that is not found leaves its
      // index at -1, and the matching value stays null for every row.
      if (columns != null) {
        for (int i = 0; i < columns.length; i++) {
          ColumnInfo columnInfo = columns[i];
          if (StringUtils.equalsIgnoreCase("CatalogName", columnInfo.getName())) {
            columnFkCatalog = i;
          } else if (StringUtils.equalsIgnoreCase("SchemaName", columnInfo.getName())) {
            columnFkSchema = i;
          } else if (StringUtils.equalsIgnoreCase("TableName", columnInfo.getName())) {
            columnFkTable = i;
          } else if (StringUtils.equalsIgnoreCase("ColumnName", columnInfo.getName())) {
            columnFkColumn = i;
          } else if (StringUtils.equalsIgnoreCase("ReferencedCatalogName", columnInfo.getName())) {
            columnPkCatalog = i;
          } else if (StringUtils.equalsIgnoreCase("ReferencedSchemaName", columnInfo.getName())) {
            columnPkSchema = i;
          } else if (StringUtils.equalsIgnoreCase("ReferencedTableName", columnInfo.getName())) {
            columnPkTable = i;
          } else if (StringUtils.equalsIgnoreCase("ReferencedColumnName", columnInfo.getName())) {
            columnPkColumn = i;
          } else if (StringUtils.equalsIgnoreCase("ForeignKeyName", columnInfo.getName())) {
            columnFk = i;
          }
        }
      }
      // The ordinal counts across all rows of the result and is not reset per key, so the third
      // row gets 2 whichever key it belongs to.
      int ordinal = 0;
      while (result.next()) {
        String fkName = null;
        String fkCatalogName = null;
        String fkSchemaName = null;
        String fkTableName = null;
        String fkColumnName = null;
        String pkCatalogName = null;
        String pkSchemaName = null;
        String pkTableName = null;
        String pkColumnName = null;

        if (columnFk != -1) {
          fkName = (String) result.getValue(columnFk);
        }
        if (columnFkCatalog != -1) {
          fkCatalogName = (String) result.getValue(columnFkCatalog);
        }
        if (columnFkSchema != -1) {
          fkSchemaName= (String) result.getValue(columnFkSchema);
        }
        if (columnFkTable != -1) {
          fkTableName= (String) result.getValue(columnFkTable);
        }
        if (columnFkColumn != -1) {
          fkColumnName= (String) result.getValue(columnFkColumn);
        }
        if (columnPkCatalog != -1) {
          pkCatalogName= (String) result.getValue(columnPkCatalog);
        }
        if (columnPkSchema != -1) {
          pkSchemaName= (String) result.getValue(columnPkSchema);
        }
        if (columnPkTable != -1) {
          pkTableName= (String) result.getValue(columnPkTable);
        }
        if (columnPkColumn != -1) {
          pkColumnName= (String) result.getValue(columnPkColumn);
        }

        insertForeignKey(conn, fkName, fkCatalogName, fkSchemaName, fkTableName, fkColumnName,
                pkCatalogName, pkSchemaName, pkTableName, pkColumnName, ordinal++);

      }

    }
    finally {
      // Closed in all cases, including when an insert fails part way.
      if (result != null) {
        result.close();
      }
    }
  }

  /**
   * Parses, prepares and executes one statement, then closes the result and then the options, even
   * on failure. params may be null, as createTable passes.
   */
  private void executeUpdate(Connection conn, String stmt, ParamList params)
          throws Exception {
    QueryOptions opts = null;
    QueryResult result = null;

    try {
      opts = conn.prepare(new ErrorListener(QueryObject.parse(stmt), 1, null, null));
      result = conn.execute(opts, params, 0);
    } finally {
      if (result != null) {
        result.close();
      }
      if (opts != null) {
        opts.close();
      }
    }
  }


  /**
   * Runs SQL through a meta query builder against the provider in mode 1; the caller must close
   * the returned result.
   */
  private QueryResult runQuery(String sql, ParamList params) throws Exception {
    MetaQueryBuilder queryBuilder = new MetaQueryBuilder();
    return queryBuilder.prepare(this.provider, 1, sql).execute(params);
  }

  private ObjectName toTableName(String p) {
    return ObjectName.parse(p).normalize();
  }

  /**
   * Wraps each non-empty token in brackets and skips null or empty ones, so {"", "dbo", "Orders"}
   * gives "[dbo][Orders]" and all-empty input gives an empty string.
   */
  private static String joinBracketed(String[] tokens) {
    StringBuilder buffer = new StringBuilder();
    for (int i = 0; i < tokens.length; i++) {
      if (!StringUtils.isNullOrEmpty(tokens[i])) {
        buffer.append("[").append(tokens[i]).append("]");
      }
    }
    return buffer.toString();
  }

  /**
   * True when the column is auto-increment or is flagged as required.
   */
  private static boolean isRequiredColumn(int i, TableDefinition def) throws ServiceException {
    boolean isRequiredIAD = def.isRequiredIad(i);
    if (def.isAutoIncrement(i)) {
      return true;
    } else if (isRequiredIAD) {
      return true;
    }
    return false;
  }

  private static String toSqlName(ObjectName objectName) throws Exception {
    // Created once and then shared by all instances for quoting names.
    if (commandContext == null) {
      commandContext = CommandContext.create();
    }
    return commandContext.quoteName(objectName);
  }

  private static ColumnDefinition newColumn(String name, String type, boolean isPK, int length) {
    ColumnDefinition column = new ColumnDefinition();
    column.name = name;
    column.dataType = type;
    column.primaryKey = isPK;
    // A length of 0 leaves the length unset; any other length is stored as text, so 200 becomes
    // "200".
    if (length != 0) {
      column.length = (length + "");
    }
    return column;
  }

  private static ColumnList<ColumnReference> toColumnList(ColumnDefinition[] columns) {
    ColumnList<ColumnReference> lst = new ColumnList<ColumnReference>();
    for (int i = 0; i < columns.length; i++) {
      // Column i gets the literal @p i, so the third column binds @p2, which the insert methods
      // fill with a BoundParameter named "p2".
      lst.add(new FieldRef(columns[i].name, new Literal("@p" + i)));
    }
    return lst;
  }


  private static String buildSelectSql(ObjectName fullTableName, ColumnList<ColumnReference> columns) throws Exception {
    InsertStatement insStmt = new InsertStatement(null);
    insStmt.setTableName(fullTableName);
    insStmt.setValues(columns);
    CommandContext ctx = CommandContext.create();
    ctx.visit((SqlElement) insStmt);
    return ctx.getSql();
  }


  /**
   * Maps java.sql.Types codes to catalog type names, for example 93 (TIMESTAMP) to "datetime" and
   * 8 (DOUBLE) to "real". Codes not listed return defaultName, which every caller here passes as
   * "varchar". The default branch sits mid-switch but runs only when no case matches.
   */
  private static String sqlTypeName(int javaSqlType, String defaultName)
          throws ServiceException {
    switch (javaSqlType) {
      case 12:
        return "varchar";
      case 91:
        return "date";
      case 92:
        return "time";
      case 93:
        return "datetime";
      case 3:
        return "decimal";
      case -6:
        return "tinyint";
      case -2:
        return "binary";
      case 4:
        return "int";
      case -5:
        return "bigint";
      default:
        return defaultName;
      case 16:
        return "bool";
      case 5:
        return "smallint";
      case 66647:
        return "uuid";
      case 8:
        return "real";
      case 6:
        return "float";
    }
  }
}
