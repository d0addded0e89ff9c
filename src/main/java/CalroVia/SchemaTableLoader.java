/*
 * Builds column metadata rows for tables and database views by reading system dictionary tables
 * page by page, then writing one output row per column. execute reads connection options and calls
 * loadSchema. loadSchema fills the maps below with column definitions, view composition, view
 * field lists and labels, and loadColumns then turns those maps into rows. Every fetch goes
 * through fetchPages, whose request calls back into handle for each record. handle routes by
 * currentRequest, so that field must be set to the matching phase before each fetch. Tables that
 * have a script definition in the location folder skip the remote fetches and are written straight
 * from that definition.
 */
package CalroVia;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;

public class SchemaTableLoader extends AbstractTableSource implements AuthConfigurer, RecordHandler {
  // Columns grouped by internal table name
  private final HashMap<String /*table name*/,
      ArrayList<SchemaColumn> /*column related columnSpec*/ > columnsByTable =
      new HashMap<>();

  //To hold column labels from sys_documentation
  private final HashMap<String /*table name*/,
      ArrayList<LabelEntry> /*LabelEntry*/ > labelsByColumn = new HashMap<>();

  //To hold db views information from sys_db_view_table
  private final HashMap<String /*db_view_name*/,
      ArrayList<ViewTableEntry> /*view_table records (related db_view)*/ > viewTables =
      new HashMap<>();

  //To hold db view fields information sys_db_view_table_field
  //grouped by view_table Id(sys_id) to filter out the hidden fields.
  private final HashMap<String /*db_view_table.sys_id*/,
      ArrayList<String> /*db_view_table_field.field*/ > viewTableFields =
      new HashMap<>();

  // To help with renaming columns when several view columns get the same name
  private Hashtable<String, ArrayList<SchemaColumn>> renamedColumns =
      new Hashtable<String, ArrayList<SchemaColumn>>();

  // Dictionary of all tables and views
  private TableInfoList tableDictionary = new TableInfoList();

  //Cache for parent table hierarchy (using sys_db_object)
  private final Hashtable<String, ChoiceRecord> tablesBySysId = new Hashtable<>();
  /**
   * Set on the first call to loadParentHierarchy, before its Tables check, so sys_db_object is
   * fetched at most once per instance and tablesBySysId is filled only once.
   */
  private boolean hierarchyLoaded = false;

  /**
   * Maps a lower-case server type to an output type; buildTypeMap fills it in loadSchema and
   * mapDataType reads it, and any type absent from it falls back to string.
   */
  private HashMap<String, String> typeMap = new HashMap<String, String>();

  private String baseCatalogName;
  private String baseSchemaName;

  /**
   * loadSchema sets this only when column comments are not chosen, so it turns on at most one of
   * labels and comments; writeColumnRecord checks labels first.
   */
  private boolean useColumnLabels;
  private boolean useColumnComments;
  private boolean supportNativeDataType;
  private boolean includeSystemTables;
  /**
   * Selects which handler method handle uses for each incoming record; every fetchPages call must
   * be preceded by setting it to the phase of the table being fetched.
   */
  private FetchPhase currentRequest;

  /**
   * One value per system table this class reads: sys_dictionary, sys_documentation,
   * sys_db_view_table, sys_db_view_table_field and sys_db_object, in that order.
   */
  public enum FetchPhase { GET_TABLE_COLUMNS, GET_TABLE_COLUMN_LABELS, GET_VIEW_TABLES, GET_VIEW_TABLE_FIELDS, GET_PARENT_TABLE_HIERARCHY }

  @Override
  public void execute(DataConnection handler) throws ServiceException {
    super.configure(handler);
    // IncludeSystemTables defaults to true and SupportNativeDataType to false; the latter makes
    // writeColumnRecord emit SystemDataType for every column.
    includeSystemTables = connection.getBoolean("IncludeSystemTables", true);
    supportNativeDataType = connection.getBoolean("SupportNativeDataType", false);

    //Schema/Catalog options for the current request
    this.baseSchemaName = connection.getSchema();
    // Copied onto every output row as BaseCatalogName and BaseSchemaName, both by
    // writeColumnRecord and by writeScriptColumns.
    this.baseCatalogName = connection.getCatalog();

    //Load the column metadata for the requested tables
    loadSchema();
  }

  /**
   * Runs the fetch phases in a fixed order: column definitions, then view tables and their fields,
   * then labels. Only after all of them does it write rows through loadColumns, which reads every
   * map these phases fill. With no tableName in the record every phase runs unfiltered; with one,
   * each query is narrowed to that table and its ancestors, or to that view.
   */
  private void loadSchema() throws ServiceException {
    //Load applicable Tables and Columns
    useColumnComments =
        StringUtils.equalsIgnoreCase("ColumnComments", this.showDescriptions);


    if (!useColumnComments) {
      useColumnLabels =
          StringUtils.contains(
                  new String[] { "ColumnLabels", "TableAndColumnLabels" },
                  this.showDescriptions, true);
    }

    //Tables and views of the schema, used for look-ups
    tableDictionary =
        connection.getTables(null, null, null, includeSystemTables);

    //Request settings for the metadata calls
    this.record.setValue("repeatelementxpath", "/json/result");
    // These values stay on the shared request record and fetchPages only adds the url before each
    // request, so they apply to every phase below.
    this.record.setValue("requesttype", "get");
    this.record.setValue("metadatacall", "true");

    //Build map for the internal data types
    this.typeMap = buildTypeMap();

    // Empty lists mean no filter: each fetch method adds no sysparm_query when its list is empty.
    String internalNameList = "";
    String parentSysIdList = "";

    String originalTable =
        this.record.getValue("tableName");

    //Should columns be fetched for them?
    boolean loadColumns = true;
    //Should view tables be fetched for them?
    boolean loadTables = true;

    if (!StringUtils.isNullOrEmpty(originalTable)) {
      boolean skipTable = isTableMissing(originalTable);
      // writeScriptColumns is evaluated first, so a script-defined table has its rows written here
      // even when skipTable is true. In both cases the method returns before any fetch and before
      // loadColumns.
      if (writeScriptColumns(originalTable) || skipTable) {
        return;
      }

      ArrayList<String> internalNames = new ArrayList<String>();
      boolean isTable =
          StringUtils.equalsIgnoreCase(tableDictionary.getType(originalTable),
              "TABLE");
      if (isTable) {
        //Skip the tables request
        loadTables = false;
        // A table needs its own name and every ancestor's, so the dictionary fetch also brings the
        // columns it inherits from its parents; the list runs child first.
        collectParentTables(originalTable, internalNames);
      }
      else {
        //Skip table columns request
        loadColumns = false;
        // A single view gets its columns later from metadata calls on its source tables, so its
        // dictionary fetch is skipped. Its sys id narrows the view-table fetch and its internal
        // name narrows the label fetch.
        TableRecord viewInfo =
            tableDictionary.get(originalTable);
        parentSysIdList = viewInfo.getAttribute("other:parentsysid");
        internalNames.add(viewInfo.getAttribute("other:internalname"));
      }

      //Table and/or its parent tables
      internalNameList =
          joinTableNames(internalNames);
    }

    if (loadColumns) {
      loadDictionary(internalNameList);
    }

    // View composition is fetched only when views are included and the request is not for a single
    // named table.
    if (loadTables && this.includeDatabaseViews) {
      loadViewTables(parentSysIdList);
    }

    //Display labels (documentation)
    if (this.useColumnLabels || this.useDisplayColumnNames) {
      this.currentRequest =
          FetchPhase.GET_TABLE_COLUMN_LABELS;
      String nameQueryClause =
          StringUtils.valueOrDefault(internalNameList, "");
      if (!StringUtils.isNullOrEmpty(nameQueryClause)) {
        // Only the list is URL-encoded and the nameIN prefix is sent as is; for example, a list
        // a,b becomes nameIN followed by the encoded a,b.
        nameQueryClause =
            "&sysparm_query=nameIN"
                + StringUtils.urlEncode(nameQueryClause);
      }

      this.
      fetchPages("sys_documentation", "&sysparm_fields=label,element,name"
          + nameQueryClause);
    }

    // Runs after every fetch so the column, view and label maps are complete before any row is
    // written.
    loadColumns(originalTable);
  }

  /**
   * Fills viewTables, then viewTableFields. The second fetch depends on the first: for a single
   * view, the field query lists the sys ids of that view's view-table records.
   */
  private void loadViewTables(String parentSysIdList)
      throws ServiceException {
    this.currentRequest = FetchPhase.GET_VIEW_TABLES;

    fetchPages("sys_db_view_table", "&sysparm_fields=sys_id,view,table,variable_prefix"
        + (StringUtils.isNullOrEmpty(parentSysIdList) ? "" : "&sysparm_query="
            + StringUtils.urlEncode("view=" + parentSysIdList)));

    //Use just fetched view tables to filter view fields per db_view_table id
    String sysIdList = "";
    // For a single view without view-table entries, loadViewColumns writes no columns, so the
    // field fetch is not needed and is skipped.
    if (!StringUtils.isNullOrEmpty(parentSysIdList)) {
      //We fetch data only for one view
      if (!viewTables.containsKey(parentSysIdList)
          || viewTables.get(parentSysIdList).size() <= 0) {
        return;
      }
      // Builds a comma list such as s1,s2 of view-table sys ids, which is then encoded after the
      // view_tableIN prefix.
      StringBuilder sysIdListBuilder = new StringBuilder();
      for (ViewTableEntry item : viewTables.get(parentSysIdList)) {
        if (sysIdListBuilder.length() > 0) {
          sysIdListBuilder.append(",");
        }
        sysIdListBuilder.append(item.sysId);
      }
      sysIdList =
          "view_tableIN"
              + StringUtils.urlEncode(sysIdListBuilder.toString());
    }

    this.currentRequest = FetchPhase.GET_VIEW_TABLE_FIELDS;

    //view_table_field.view_table.sys_id -> view_table.sys_id
    fetchPages("sys_db_view_table_field", "&sysparm_fields=view_table,field"
        + (StringUtils.isNullOrEmpty(sysIdList) ? "" : "&sysparm_query="
            + sysIdList));
  }

  /**
   * Asks for comments only when they will be used as descriptions; with an empty list the whole
   * dictionary is fetched.
   */
  private void loadDictionary(String internalNameList)
      throws ServiceException {

    String nameQueryClause =
        StringUtils.isNullOrEmpty(internalNameList) ? "" : "&sysparm_query=nameIN"
            + StringUtils.urlEncode(internalNameList);

    this.currentRequest = FetchPhase.GET_TABLE_COLUMNS;
    fetchPages("sys_dictionary", "&sysparm_fields=name,sys_id,internal_type,element,reference,max_length"
        + (this.useColumnComments ? ",comments" : "")
        + nameQueryClause);
  }

  //Collects the internal names of a table and its parent hierarchy.
  private void collectParentTables(String tableName,
      ArrayList<String> tableNames) throws ServiceException {
    //lookup from stored tables
    TableRecord tableInfo =
        tableDictionary.get(tableName);
    //lookup table name internal name
    tableNames.add(StringUtils.toLower(tableInfo
        .getAttribute("other:internalname")));

    // A parent is first searched among the listed tables by matching this table's parenttableid to
    // another entry's parentsysid. The search then recurses through that entry, so the list grows
    // child first and then each ancestor.
    String parentSysId =
        tableInfo.getAttribute("other:parenttableid");
    if (!StringUtils.isNullOrEmpty(parentSysId)) {
      boolean foundInTableList = false;
      for (TableRecord item : tableDictionary.getAll()) {
        if (StringUtils.equalsIgnoreCase(parentSysId, item.getAttribute("other:parentsysid"))) {
          String parentTableName = item.getName();
          collectParentTables(parentTableName, tableNames);
          // we can avoid looking-up from sys_db_object
          foundInTableList = true;
          break;
        }
      }

      // When the parent is not among the listed tables, the sys_db_object cache is loaded once and
      // walked instead.
      if (!foundInTableList) {
        loadParentHierarchy();
        collectSuperClasses(parentSysId, tableNames);
      }
    }
  }

  /**
   * Fills tablesBySysId through a sys_db_object fetch. It can run from collectParentTables either
   * inside loadSchema or while rows are being built, so it restores the previous phase to leave
   * currentRequest as its caller set it.
   */
  private void loadParentHierarchy() throws ServiceException {
    if (this.hierarchyLoaded) {
      return;
    }

    this.hierarchyLoaded = true;
    //Only needed when the table list is restricted
    boolean noTableFilter =
        StringUtils.isNullOrEmpty(connection.getProperty("Tables"));
    // Without a Tables filter the cache stays empty, so collectSuperClasses finds nothing and the
    // walk ends at the listed tables.
    if (noTableFilter) {
      return;
    }

    FetchPhase previousRequest = this.currentRequest;
    this.currentRequest =
        FetchPhase.GET_PARENT_TABLE_HIERARCHY;

    // No query is sent, so every sys_db_object row is cached, keyed by lower-case sys_id.
    fetchPages("sys_db_object", "&sysparm_fields=sys_id,name,super_class");
    this.currentRequest = previousRequest;
  }

  /**
   * Follows super_class_value links through the cache and appends each ancestor's normalized
   * lower-case name. It stops at an uncached sys id or an empty super class.
   */
  private void collectSuperClasses(String parentSysId,
      ArrayList<String> tableNames) throws ServiceException {
    ChoiceRecord superClassInfo =
        this.tablesBySysId.get(StringUtils.toLower(parentSysId));
    if (superClassInfo == null) {
      return;
    }

    tableNames.add(StringUtils.toLower(AbstractTableSource.toSystemName(superClassInfo
        .getValue("name"), true)));
    String superClassSysId =
        superClassInfo.getValue("super_class_value");
    if (!StringUtils.isNullOrEmpty(superClassSysId)) {
      collectSuperClasses(superClassSysId, tableNames);
    }
  }

  /**
   * Passes each name through toSystemName with false and joins the results with commas, with no
   * trailing comma; an empty list gives an empty string, which the callers treat as no filter.
   */
  public static String joinTableNames(ArrayList<String> tableNames) {
    StringBuilder builder = new StringBuilder();
    for (String item : tableNames) {
      if (builder.length() > 0) {
        builder.append(",");
      }
      builder.append(toSystemName(item, false));
    }

    return builder.toString();
  }

  @Override
  public void handle(ChoiceRecord record) throws ServiceException {
    // Each handler reads the field names of one system table, so the phase must match the table
    // that is currently being fetched.
    switch (this.currentRequest) {
    case GET_TABLE_COLUMNS:
      handleDictionaryRecord(record);
      break;

    case GET_TABLE_COLUMN_LABELS:
      handleColumnLabelRecord(record);
      break;

    case GET_VIEW_TABLES:
      handleViewTableRecord(record);
      break;

    case GET_VIEW_TABLE_FIELDS:
      handleViewTableFieldRecord(record);
      break;

    case GET_PARENT_TABLE_HIERARCHY:
      //DB Object
      handleHierarchyRecord(record);
      break;

    default:
      break;
    }
  }

  /**
   * Indexes view-table records by view_value, the sys id of the view they belong to;
   * loadViewColumns later looks them up by the view's parentsysid.
   */
  private void handleViewTableRecord(ChoiceRecord record)
      throws ServiceException {
    String view = record.getValue("view_value");
    String sysId = record.getValue("sys_id");
    String tableName =
        record.getValue("table");
    String variablePrefix =
        StringUtils.valueOrDefault(record
            .getValue("variable_prefix"), "");

    // Records lacking view, sys_id or table are dropped before indexing.
    if (StringUtils.isNullOrEmpty(view)
        || StringUtils.isNullOrEmpty(sysId)
        || StringUtils.isNullOrEmpty(tableName)) {
      return;
    }

    //Build viewTables index to support further processing
    if (!this.viewTables.containsKey(view)) {
      this.viewTables.put(view, new ArrayList<ViewTableEntry>());
    }
    ArrayList<ViewTableEntry> items = this.viewTables.get(view);
    //Normalize name to the internal form
    String internalTableName =
        AbstractTableSource.toSystemName(tableName, true);
    // Resolves the source table's listed name here; it is null when no TABLE entry has this
    // internal name, and loadViewColumns then skips the entry.
    items.add(new ViewTableEntry(sysId, internalTableName,
        variablePrefix, findTableNameByInternal(internalTableName)));
  }

  /**
   * Groups the field names of each view-table record under that record's sys id; isColumnVisible
   * reads these lists.
   */
  private void handleViewTableFieldRecord(ChoiceRecord record)
      throws ServiceException {
    String sysId = record.getValue("view_table_value");
    String name = record.getValue("field");
    if (StringUtils.isNullOrEmpty(sysId) || StringUtils.isNullOrEmpty(name)) {
      return;
    }

    //Build viewTableFields hashmap of all view_table fields
    //Filter based on the showed(displayed) view fields
    if (!this.viewTableFields.containsKey(sysId)) {
      this.viewTableFields.put(sysId, new ArrayList<String>());
    }

    this.viewTableFields.get(sysId).add(name);
  }

  /**
   * Caches each sys_db_object record under its lower-case sys_id for collectSuperClasses; records
   * without a sys_id are ignored.
   */
  private void handleHierarchyRecord(ChoiceRecord record)
      throws ServiceException {
    String sysId = record.getValue("sys_id");
    if (!StringUtils.isNullOrEmpty(sysId)) {
      this.tablesBySysId.put(StringUtils.toLower(sysId), record);
    }
  }

  private void handleColumnLabelRecord(ChoiceRecord record)
      throws ServiceException {
    String columnName =
        record.getValue("element");
    String tableName =
        toSystemName(record.getValue("name"),
            true);
    String label = record.getValue("label");

    if (StringUtils.isNullOrEmpty(tableName)
        || StringUtils.isNullOrEmpty(label)
        || StringUtils.isNullOrEmpty(columnName)) {
      return;
    }

    // Labels are grouped by lower-case normalized table name and appended in arrival order without
    // removing duplicates; applyColumnLabels stops at the first exact match.
    String key = StringUtils.toLower(tableName);

    ArrayList<LabelEntry> labels =
        (this.labelsByColumn.containsKey(key)) ? this.labelsByColumn
            .get(key) : new ArrayList<LabelEntry>();
    LabelEntry item = new LabelEntry(columnName, label);
    labels.add(item);
    this.labelsByColumn.put(key, labels);
  }

  /**
   * Turns one sys_dictionary record into a base column and, when they apply, a link column and a
   * display-value column. All of them are stored under the column's lower-case normalized table
   * name.
   */
  private void handleDictionaryRecord(ChoiceRecord record)
      throws ServiceException {
    String serverType = record.getValue("internal_type_value");
    String columnName = record.getValue("element");
    String columnInternalName = record.getValue("element");
    boolean isDomainId =
        StringUtils.equalsIgnoreCase(serverType, "domain_id");

    String tableName =
        toSystemName(record.getValue("name"),
            true);
    String comments = record.getValue("comments");
    String reference =
        record.getValue("reference_value");

    // A record with no internal type is dropped before any other check.
    if (serverType == null) {
      return;
    }

    //Skip collection columns unless they are references
    boolean shouldSkip =
        StringUtils.isNullOrEmpty(columnName)
            || tableName == null
            || StringUtils.equalsIgnoreCase(serverType, "collection")
            && !StringUtils.contains(new String[] { "reference",
                "document_id" }, serverType, true);

    // Skipped when the element is empty, the normalized table name is null, or the internal type
    // is collection.
    if (shouldSkip) {
      return;
    }

    //isResourceId = 'sys_id'
    boolean isResourceId = StringUtils
        .equalsIgnoreCase(columnName, "sys_id");
    // For example, a price column maps to decimal, and resolveColumnSize then gives it the larger
    // of max_length and MinimumDecimalPrecision.
    String jType = mapDataType(serverType);
    String columnSize =
        resolveColumnSize(
            record.getValue("max_length"),
            tableName, columnName, serverType, jType);
    // 12 is the VARCHAR sql type
    String valueColumnSize =
        (NumberUtils.toSqlType(jType) == 12) ? columnSize : null;

    // valueColumnSize carries the source size only for varchar columns; the string link and
    // display-value columns below get it, and for other source types they get no size.
    SchemaColumn info =
        new SchemaColumn(columnName, columnInternalName, jType,
            tableName, isResourceId, serverType, "", false, isDomainId,
            columnSize, isResourceId);
    // Comments are present only when the dictionary fetch asked for them, which happens only with
    // ColumnComments.
    if (!StringUtils.isNullOrEmpty(comments)) {
      info.comments = comments;
    }

    // A reference or document_id column that has a target gets a references value such as
    // [target].[sys_id]. It also gets an extra name_link string column that projects the base
    // column; writeColumnRecord marks _link columns as unfilterable.
    if (!this.excludeReferenceLink) {
      //Link related changes
      if (StringUtils.contains(new String[] {
          "reference", "document_id" }, serverType, true)
          && !StringUtils.isNullOrEmpty(reference)) {
        //The reference column points to the sys_id of the referenced table
        String referencedTable =
            toSystemName(reference, true);
        info.references = "[" + referencedTable + "].[sys_id"
            + "]";

        SchemaColumn linkInfo =
            new SchemaColumn(info.name
                + "_link",
                columnInternalName + "_link",
                "string", info.tableName, info.isKey, "string", "",
                false, false, valueColumnSize, false);
        //Link to the parent column
        linkInfo.projection = info.name;
        this.addColumn(linkInfo);
      }
    }

    //Add to a list for later view columns processing
    this.addColumn(info);

    // Add a display value column when the display mode is ALL
    if (this.displayMode == ChoiceMode.ALL) {
      // The name comes from displayValueColumnName, a pattern with {0} for the column; with
      // {0}_display_value, a column named state gives state_display_value.
      SchemaColumn displayInfo =
          new SchemaColumn(StringUtils.format(this.displayValueColumnName,
              info.name), StringUtils.format(this.displayValueColumnName,
              columnInternalName), "string", info.tableName, info.isKey,
              info.internalDataType, "", info.isPseudoColumn, false, valueColumnSize,
              false, info.name + "_display_value");
      //all references refers to the parent column(not link column)
      displayInfo.comments = info.comments;
      displayInfo.projection = info.name;

      this.addColumn(displayInfo);
    }
  }

  /**
   * Appends to the list for the lower-case table name and creates the list on first use. Repeated
   * internal names are kept here; buildColumnList later keeps the first one per table.
   */
  private void addColumn(SchemaColumn info) {
    String key = StringUtils.toLower(info.tableName);
    ArrayList<SchemaColumn> items =
        (this.columnsByTable.containsKey(key)) ? this.columnsByTable
            .get(key) : new ArrayList<SchemaColumn>();
    items.add(info);
    this.columnsByTable.put(key, items);
  }

  private void loadColumns(String originalTable)
      throws ServiceException {
    if (StringUtils.isNullOrEmpty(originalTable)) {
      //return columns for all
      for (TableRecord tableInfo : this.tableDictionary.getAll()) {
        boolean skipColumns = isTableMissing(tableInfo.getName());

        // writeScriptColumns runs first and writes a script-defined table's rows itself, which
        // keeps the dictionary path from writing them a second time.
        if (!writeScriptColumns(tableInfo.getName()) && !skipColumns) {
          if (StringUtils.equalsIgnoreCase(tableInfo.getType(),
              "TABLE")) {
            writeTableColumns(tableInfo.getName());
          }
          else {
            loadViewColumns(tableInfo.getName(), false);
          }
        }
      }
    }
    else {
      // A single named table has already passed the missing and script checks in loadSchema, which
      // returns before this point if either applies.
      boolean isTable =
          StringUtils.equalsIgnoreCase(tableDictionary.getType(originalTable),
              "TABLE");
      if (isTable) {
        writeTableColumns(originalTable);
      }
      else {
        // a single view uses metadata calls for its source tables
        loadViewColumns(originalTable, true);
      }
    }
  }

  /**
   * Writes the columns of a table of the Location folder: an attr of its .rsd file's rsb:info
   * each (name, xs:type, columnsize, key, readonly, desc and the namespaced attributes).
   * @return false when the table has no file there
   */
  private boolean writeScriptColumns(String tableName) throws ServiceException {
    String script = CatalogSchemas.getServiceNow(connection).getLocationDefinition(tableName + ".rsd");
    if (script == null) {
      return false;
    }
    // Only children whose name ends in :info are scanned; within them, each attr element becomes
    // one committed row.
    for (ScriptNode info : ScriptNode.parse(script, tableName + ".rsd").getChildren()) {
      for (int i = 0; info.name.endsWith(":info") && i < info.getChildren().size(); i++) {
        ScriptNode attr = info.getChildren().get(i);
        if (!attr.name.equals("attr")) {
          continue;
        }
        this.serviceConnection.getOutput().copyFrom(null);
        for (ScriptAttribute attribute : attr.attributes) {
          // Prefixed attributes other than xs are copied under prefix:name, for example
          // other:internalname, alongside the standard fields set below.
          if (attribute.getPrefix().length() > 0 && !attribute.getPrefix().equals("xs")) {
            this.serviceConnection.setOutputValue(attribute.getPrefix() + ":" + attribute.getName(), attribute.getValue());
          }
        }
        this.serviceConnection.setOutputValue("ColumnName", attr.getAttribute("name"));
        // Missing type, key and readonly attributes default to string, false and false.
        this.serviceConnection.setOutputValue("DataTypeName", StringUtils.valueOrDefault(attr.getAttribute("xs:type"), "string"));
        this.serviceConnection.setOutputValue("ColumnSize", attr.getAttribute("columnsize"));
        this.serviceConnection.setOutputValue("IsKey", StringUtils.valueOrDefault(attr.getAttribute("key"), "false"));
        this.serviceConnection.setOutputValue("IsReadOnly", StringUtils.valueOrDefault(attr.getAttribute("readonly"), "false"));
        this.serviceConnection.setOutputValue("Description", attr.getAttribute("desc"));
        this.serviceConnection.setOutputValue("TableName", tableName);
        this.serviceConnection.setOutputValue("BaseCatalogName", this.baseCatalogName);
        this.serviceConnection.setOutputValue("BaseSchemaName", this.baseSchemaName);
        this.serviceConnection.commit();
      }
    }
    // Returns true even when the definition has no attr entries, so such a table gets no rows at
    // all.
    return true;
  }

  /**
   * Writes the merged and sorted column list of a table, including inherited columns.
   */
  private void writeTableColumns(String originalTableName)
      throws ServiceException {
    ArrayList<SchemaColumn> tableColumns =
        buildColumnList(originalTableName);

    for (SchemaColumn column : tableColumns) {
      writeColumnRecord(column, originalTableName);
    }
  }

  /**
   * Merges the stored columns of the table and its ancestors in child-first order and keeps the
   * first column per internal name. A child's definition therefore hides a parent's column with
   * the same internal name.
   */
  private ArrayList<SchemaColumn> buildColumnList(
      String originalTableName) throws ServiceException {
    ArrayList<SchemaColumn> infoList =
        new ArrayList<SchemaColumn>();
    HashSet<String> internalNames = new HashSet<String>();
    boolean hasId = false;

    //Collect parent columns into a new collection using the right names
    ArrayList<String> internalTableNames =
        new ArrayList<String>();
    collectParentTables(originalTableName, internalTableNames);
    for (String internalTableName : internalTableNames) {
      if (this.columnsByTable.containsKey(internalTableName)) {
        ArrayList<SchemaColumn> items =
            this.columnsByTable
                .get(internalTableName);
        for (SchemaColumn column : items) {
          //Copy so the stored column stays unchanged
          SchemaColumn origInfo = column.copy();

          // ItemURL is appended at the end only if some merged column has the internal name
          // sys_id.
          if (!hasId
              && StringUtils.equalsIgnoreCase(origInfo.internalName,
                  "sys_id")) {
            hasId = true;
          }

          if (!internalNames.contains(origInfo.internalName)) {
            if (this.useColumnLabels || this.useDisplayColumnNames) {
              applyColumnLabels(origInfo, internalTableNames);
            }
            infoList.add(origInfo);
            internalNames.add(origInfo.internalName);
          }
        }
      }
    }

    // With a logger, an empty merge is logged and returned as is; without one, the method carries
    // on and adds the extra columns.
    if (infoList.size() <= 0 && this.connection.getLogger() != null) {
      this.connection
          .getLogger()
          .log(
              1,
              LogCategory.METADATA,
              StringUtils
                  .format(
                      "Unable to list columns for table that matches {0}. Please check whether you have configured the right scopes to access this table. ",
                      originalTableName));
      return infoList;
    }

    String internalTableName =
        this.tableDictionary.getAttribute(
            originalTableName, "other:internalname");
    // sys_tags columns are added before sorting, so they take their sorted place, while ItemURL is
    // added afterwards and therefore ends the list.
    addSystemTagsColumn(infoList, internalTableName);

    //Sort columns
    StringUtils.sort(infoList, new ColumnComparator());

    String urlComment =
        "URL that represents the item accessible from the ServiceNow UI.";
    if (hasId) {
      infoList.add(new SchemaColumn("ItemURL", "",
          "string", internalTableName, false, "varchar", "", false,
          false, null, "ItemURL",
          urlComment, "", false, ""));
    }

    return infoList;
  }

  /**
   * Adds a varchar sys_tags column and, in ALL display mode, its display-value column, both with
   * System Tags as comment and label. With display column names they are shown as Sys Tags and Sys
   * Tags Display Value.
   */
  private void addSystemTagsColumn(ArrayList<SchemaColumn> infoList,
      String internalTableName) {
    String dataType = "varchar";
    String columnInternalName = "sys_tags";
    String label = "System Tags";
    String columnName =
        this.useDisplayColumnNames ? "Sys Tags"
            : columnInternalName;
    String comment = label;

    infoList.add(new SchemaColumn(columnName,
        columnInternalName, dataType, internalTableName, false,
        dataType, "", false, false, null,
        comment, comment, null, false, "", true));
    // We always add a sys_tags_display_value column
    // when display mode is ALL
    if (this.displayMode == ChoiceMode.ALL) {
      String sysTagsDisplayColumnName =
          this.useDisplayColumnNames ? "Sys Tags Display Value" : StringUtils
              .format(this.displayValueColumnName, columnInternalName);
      String sysTagsInternalDisplayColumnName = StringUtils
          .format(this.displayValueColumnName, columnInternalName);

      infoList.add(new SchemaColumn(sysTagsDisplayColumnName,
          sysTagsInternalDisplayColumnName, dataType,
          internalTableName, false, dataType, "", false, false, null,
          comment, comment, null, false,
          "sys_tags_display_value", true));
    }
  }

  /**
   * Writes the columns of a view, built from the columns of the tables the
   * view is composed of.
   *
   * @param originalTableName the view name
   * @param usingMetaData whether to read the source table columns with metadata calls
   * @throws ServiceException
   */
  private void loadViewColumns(String originalTableName,
      boolean usingMetaData) throws ServiceException {
    TableRecord viewInfo =
        tableDictionary.get(originalTableName);
    String viewSysId = viewInfo.getAttribute("other:parentsysid");
    //We use view's internal name in case we need to use metadata
    String internalName =
        viewInfo.getAttribute("other:internalname");

    // Entries are looked up by the view's parentsysid, the key that handleViewTableRecord used; a
    // view with no fetched entries writes no columns.
    if (this.viewTables.containsKey(viewSysId)) {
      ArrayList<ViewTableEntry> items =
          this.viewTables.get(viewSysId);

      // Holds whether the last processed entry added any column; a false value after an entry logs
      // the warning below.
      boolean expectedResult = false;
      for (ViewTableEntry viewTableInfo : items) {
        boolean sourceMissing =
            StringUtils.isNullOrEmpty(viewTableInfo.tableName);

        //Skip view tables without a resolved source table
        if (!sourceMissing) {
          if (usingMetaData) {
            expectedResult =
                addViewColumnsFromMetadata(originalTableName,
                    viewTableInfo, internalName);
          }
          else {
            expectedResult =
                addViewColumnsFromDictionary(originalTableName,
                    viewTableInfo, internalName);
          }
        }

        if (!expectedResult && this.connection.getLogger() != null) {
          this.connection
              .getLogger()
              .log(
                  1,
                  LogCategory.METADATA,
                  StringUtils
                      .format(
                          "Unable to list all columns for view that matches {0}. Please check whether you have configured the right scopes to access this view or any of the composing tables. Additionally, make sure this Database View contains at least one source table.",
                          originalTableName));
        }
      }

      // With display column names, the loop only collected the columns, so they are written here
      // once duplicate names are resolved.
      if (this.useDisplayColumnNames) {
        emitRenamedColumns(originalTableName);
      }
    }
  }

  /**
   * Reuses buildColumnList for the source table, so the view gets its inherited, sys_tags and
   * ItemURL columns too, each as a copy that is then prefixed.
   */
  private boolean addViewColumnsFromDictionary(
      String originalTableName, ViewTableEntry viewTableInfo,
      String internalName) throws ServiceException {
    boolean result = false;
    //If present, use sys_db_view_table_field to filter out the hidden fields
    ArrayList<SchemaColumn> infoList =
        buildColumnList(viewTableInfo.tableName);

    // A prefix p gives p_, so number becomes p_number; an empty prefix leaves names unchanged.
    String variablePrefix =
        StringUtils.isNullOrEmpty(viewTableInfo.variablePrefix) ? "" :
            (viewTableInfo.variablePrefix + "_");
    boolean firstVisible = true;
    for (SchemaColumn source : infoList) {
      // isColumnVisible returns false for columns the view lists, for every column when the view
      // table has no field list, and for ItemURL; exactly those are added.
      if (!isColumnVisible(source.name,
          source.projection, viewTableInfo.sysId)) {
        if (firstVisible) {
          result = true;
          firstVisible = false;
        }

        addPrefixedColumn(source,
            originalTableName, variablePrefix, internalName);
      }
    }
    return result;
  }

  /**
   * Gets the source table's columns through a metadata query and converts each with toColumn. A
   * failed query is logged when a logger exists, and the method then returns false without adding
   * columns.
   */
  private boolean addViewColumnsFromMetadata(
      String originalTableName, ViewTableEntry viewTableInfo,
      String internalName) throws ServiceException {
    boolean result = false;
    QueryStats metaData = null;
    try {
      metaData =
          ConnectionHelper.getQueryStats(
              this.serviceConnection, viewTableInfo.tableName);
    }
    //Skip if errored, might be a reserved keyword, etc
    catch (ServiceException ex) {
      if (this.connection.getLogger() != null) {
        this.connection.getLogger().log(1, LogCategory.METADATA, ex);
      }
    }

    if (metaData != null) {
      String variablePrefix =
          StringUtils.isNullOrEmpty(viewTableInfo.variablePrefix) ? ""
              : (viewTableInfo.variablePrefix + "_");
      boolean firstVisible = true;
      //If present, use sys_db_view_table_field to filter out the hidden fields
      for (ColumnInfo columnInfo : metaData.getColumns()) {
        SchemaColumn source = toColumn(columnInfo);
        if (!isColumnVisible(source.name,
            source.projection, viewTableInfo.sysId)) {
          if (firstVisible) {
            firstVisible = false;
            result = true;
          }
          addPrefixedColumn(source, originalTableName,
              variablePrefix, internalName);
        }
      }
    }

    return result;
  }

  /**
   * Changes the given column in place: it prefixes the internal name, the projection and any
   * display path, and prefixes the name only when display names are not used, since labels replace
   * those names. Every view column is written as non-key and read-only.
   */
  private void addPrefixedColumn(SchemaColumn source,
      String originalTableName, String prefix, String internalName)
      throws ServiceException {
    //Apply prefix
    if (!this.useDisplayColumnNames) {
      source.name = prefix + source.name;
    }
    source.internalName = prefix + source.internalName;
    source.projection = prefix + source.projection;
    source.displayValuePath =
        !StringUtils.isNullOrEmpty(source.displayValuePath) ? prefix + source.displayValuePath
            : source.displayValuePath;
    source.isKey = false;
    //view columns are always read-only
    source.isReadOnly = true;

    ArrayList<String> internalNames =
        new ArrayList<String>();
    internalNames.add(internalName);
    // Labels are looked up under the view's internal name, not under the source table's.
    if (this.useColumnLabels) {
      applyColumnLabels(source, internalNames);
    }

    // With display names, columns are buffered by their final name for emitRenamedColumns;
    // otherwise each one is written at once.
    if (this.useDisplayColumnNames) {
      //Apply renaming policy, might reach same name
      if (!this.renamedColumns.containsKey(source.name)) {
        this.renamedColumns.put(source.name,
            new ArrayList<SchemaColumn>());
      }
      this.renamedColumns.get(source.name).add(source);
    }
    else {
      writeColumnRecord(source, originalTableName);
    }
  }

  //Resolves duplicate column names by appending the internal name
  private void emitRenamedColumns(String originalTableName)
      throws ServiceException {
    // For example, two columns named Number with internal names a_number and b_number become
    // Number(a_number) and Number(b_number); a name used only once is kept as is.
    ArrayList<SchemaColumn> allColumns =
        new ArrayList<SchemaColumn>();
    Enumeration<String> keys = this.renamedColumns.keys();
    while (keys.hasMoreElements()) {
      ArrayList<SchemaColumn> items =
          this.renamedColumns.get(keys.nextElement());
      if (items.size() > 1) {
        for (SchemaColumn item : items) {
          //Append name(internalName) to all columns with duplicate name
          item.name += ("(" + item.internalName + ")");
          allColumns.add(item);
        }
      }
      else {
        allColumns.add(items.get(0));
      }
    }

    // The map is shared by the whole instance and loadColumns may process several views in one
    // run, so leftovers would otherwise be written under the next view.
    this.renamedColumns.clear();

    //Sort columns
    allColumns.sort(new ColumnComparator(true));

    for (SchemaColumn item : allColumns) {
      writeColumnRecord(item, originalTableName);
    }
  }

  // Returns true when the column is not among the fields of the view table
  private boolean isColumnVisible(String origInternalColumnName,
      String projection, String viewTableSysId) {
    // Returns true only when the view table has a field list that contains neither the column name
    // nor its projection; ItemURL always yields false. Callers add the columns for which it
    // returns false.
    boolean isVisible;
    // ItemURL column is treated like an require field
    // and is not in the list of field to process
    if (StringUtils.equalsIgnoreCase(origInternalColumnName, "ItemURL")) {
      isVisible = false;
    }
    else {
      isVisible =
          this.viewTableFields.containsKey(viewTableSysId)
              && !this.viewTableFields.get(viewTableSysId)
                  .contains(origInternalColumnName)
              && !this.viewTableFields.get(viewTableSysId)
                  .contains(projection);
    }

    return isVisible;
  }

  //Finds the table name for an internal table name
  private String findTableNameByInternal(String internalName) {
    // Searches the listed tables in order for the first TABLE entry whose internal name matches
    // case-insensitively; views are never matched, and null means no match.
    String result = null;
    for (TableRecord item : tableDictionary.getAll()) {

      if (StringUtils.equalsIgnoreCase(item.getType(),
          "TABLE")
          && StringUtils.equalsIgnoreCase(
              item.getAttribute("other:internalname"),
              internalName)) {
        result = item.getName();
        break;
      }
    }
    return result;
  }

  private String resolveColumnSize(String length, String tableName,
      String columnName, String serverType,
      String javaType) throws ServiceException {
    //ColumnSize override
    String internalType = StringUtils.valueOrDefault(serverType, "");
    String internalTypeName = StringUtils.toLower(internalType);

    // translated_html columns and task.description get a fixed size, whatever max_length says.
    if (internalTypeName
        .equals("translated_html")) {
      return "65536";
    }

    String tableNameValue = StringUtils.valueOrDefault(tableName, "");
    String columnNameValue =
        StringUtils.valueOrDefault(columnName, "");
    String fullName =
        StringUtils.toLower(tableNameValue + "."
            + columnNameValue);

    if (fullName.equals("task.description")) {
      return "65536";
    }

    // 12 is the VARCHAR sql type, 3 is DECIMAL
    if (NumberUtils.toSqlType(javaType) == 12) {
      // Varchar types pass max_length through unchanged, even when it is empty.
      return length;
    }
    else if (NumberUtils.toSqlType(javaType) == 3) {
      // The default of 0 lets max_length decide; for example, a length of 15 with a setting of 20
      // gives 20.
      String setting =
              StringUtils.valueOrDefault(this.connection
                  .getProperty("MinimumDecimalPrecision"), "0");
      //Use the larger of the length and the configured minimum precision
      return StringUtils.intToString(Math.max(
          StringUtils.toInt(length),
          StringUtils.toInt(setting)));
    }

    // Every other type, such as integer, boolean or datetime, gets no size.
    return null;
  }

  private void writeColumnRecord(SchemaColumn info, String tableName)
      throws ServiceException {
    // Builds and commits one output row per call; the same connection output is reused for each
    // column.
    this.serviceConnection.getOutput().copyFrom(null);
    this.serviceConnection.setOutputValue("ColumnName", info.name);
    this.serviceConnection.setOutputValue("IsReadOnly", StringUtils
        .booleanToString(info.isReadOnly));
    // Matched by suffix, so a prefixed view column such as p_ItemURL is also forced read-only and
    // unfilterable.
    if (StringUtils.endsWith(info.name,
        "ItemURL", true)) {
      this.serviceConnection.setOutputValue("IsReadOnly", "true");
      this.serviceConnection.setOutputValue("other:filterable", "false");
    }
    if (StringUtils.endsWith(info.internalName, "_link", true)) {
      this.serviceConnection.setOutputValue("other:filterable", "false");
    }
    this.serviceConnection.setOutputValue("other:internalname", info.internalName);
    this.serviceConnection.setOutputValue("DataTypeName", info.dataType);
    this.serviceConnection.setOutputValue("TableName",
        tableName);
    // Labels win when both flags are set; with neither set, no Description is written.
    if (this.useColumnLabels) {
      this.serviceConnection.setOutputValue("Description",
          info.label);
    }
    else if (this.useColumnComments) {
      this.serviceConnection.setOutputValue("Description",
          info.comments);
    }
    if (this.supportNativeDataType) {
      this.serviceConnection.setOutputValue(
          "SystemDataType",
          info.internalDataType.toUpperCase());
    }

    // Decimal starts with precision 20 and scale 4; a known size then replaces the precision, so a
    // size of 25 gives precision 25 with scale 4.
    if (StringUtils.equalsIgnoreCase(info.dataType,
        "decimal")) {
      this.serviceConnection.setOutputValue("NumericScale", "4");
      this.serviceConnection.setOutputValue("NumericPrecision", "20");
    }
    if (info.columnSize != null) {
      // Numeric types take the size as their precision; datetime, bigint, float and time get
      // neither, and every other type gets ColumnSize.
      if (isNumericType(info.dataType)) {
        this.serviceConnection.setOutputValue("NumericPrecision",
            info.columnSize);
      }
      else if (!StringUtils.equalsIgnoreCase(info.dataType,
              "datetime")
          && !StringUtils.equalsIgnoreCase(info.dataType,
              "bigint")
          && !StringUtils.equalsIgnoreCase(info.dataType,
              "float")
          && !StringUtils.equalsIgnoreCase(info.dataType, "time")) {
        this.serviceConnection.setOutputValue("ColumnSize", info.columnSize);
      }
    }

    //Project the origin column when one is set
    if (!StringUtils.isNullOrEmpty(info.projection)) {
      this.serviceConnection.setOutputValue("other:projection",
          info.projection);
    }
    else {
      // Without its own projection, a column projects itself through its internal name.
      this.serviceConnection.setOutputValue("other:projection",
          info.internalName);
    }

    //Mark sys_updated_on as the time check column
    if (StringUtils.equalsIgnoreCase(info.internalName,
        "sys_updated_on")) {
      this.serviceConnection.setOutputValue(
          "other:IsTimeCheckColumn", "true");
      this.serviceConnection.setOutputValue("other:CanOrderTimeCheckColumn",
          "false");
    }

    this.serviceConnection.setOutputValue("References", info.references);
    this.serviceConnection.setOutputValue("BaseCatalogName", this.baseCatalogName);
    this.serviceConnection.setOutputValue("BaseSchemaName", this.baseSchemaName);
    this.serviceConnection.setOutputValue("IsKey", info.isKey ? "true" : "false");
    this.serviceConnection.setOutputValue("IsPseudoColumn", info.isPseudoColumn ? "true"
        : "false");
    this.serviceConnection.setOutputValue("other:internaldatatype", info.internalDataType);

    if (info.isDomainId) {
      this.serviceConnection.setOutputValue("other:domainid", "true");
    }

    //Is resource Id (internal ServiceNow row Id)
    this.serviceConnection.setOutputValue("other:isResourceId", info.isResourceId ? "true" : "false");

    //Display info
    if (this.displayMode == ChoiceMode.ALL) {
      this.serviceConnection.setOutputValue("other:displayvaluepath",
          StringUtils.valueOrDefault(info.displayValuePath, ""));
    }

    // For example, with default naming and no display names, u_priority and x_field are marked
    // non-standard while priority is standard.
    int isStandardColumn = 1;
    if (this.useDisplayColumnNames) {
      // With display column names every column is marked non-standard.
      isStandardColumn = 0;
    }
    else if (this.displayMode == ChoiceMode.ALL && !StringUtils
        .equalsIgnoreCase(this.displayValueColumnName, "{0}_display_value")
        && !StringUtils.isNullOrEmpty(info.displayValuePath)) {
      // Display value columns with a custom name pattern are not standard
      isStandardColumn = 0;
    }
    else {
      String columnName = StringUtils.toLower(StringUtils.valueOrDefault(
        info.internalName, ""));

      // Custom columns (u_, x_) are not standard
      isStandardColumn =
        (columnName.startsWith("u_") || columnName
            .startsWith("x_")) ? 0 : 1;
    }
    this.serviceConnection.setOutputValue("IsStandardColumn", isStandardColumn != 0 ? "true"
        : "false");
    this.serviceConnection.commit();
  }

  /**
   * Matches output type names case-insensitively for the types that take a numeric precision;
   * bigint and float are not among them.
   */
  private boolean isNumericType(String type) {
    return StringUtils.equalsIgnoreCase(type, "double") ||
      StringUtils.equalsIgnoreCase(type, "integer") ||
      StringUtils.equalsIgnoreCase(type, "int") ||
      StringUtils.equalsIgnoreCase(type, "decimal") ||
      StringUtils.equalsIgnoreCase(type, "long");
  }

  /**
   * Builds a view column from query metadata, never as a key. The size is the precision for
   * numeric types and the size otherwise, turned into text, so a precision of 10 gives 10.
   */
  private SchemaColumn toColumn(ColumnInfo metadata)
      throws ServiceException {
    String jType =
        NumberUtils.toTypeName(metadata.getDataType());
    SchemaColumn columnInfo =
        new SchemaColumn(
            metadata.getName(),
            metadata.getAttribute("other:internalname"),
            jType,
            metadata.getTableName(),
            false,
            metadata
                .getAttribute("other:internaldatatype"),
            metadata.getAttribute("References"), StringUtils.toBoolean(metadata
                .getAttribute("IsPseudoColumn"), false), StringUtils.toBoolean(metadata
                .getAttribute("other:domainid"), false),
            (isNumericType(jType)) ? metadata
                .getPrecision()
                + "" : metadata.getSize()
                + "", metadata.getDescription(),
            metadata.getDescription(),
            metadata.getAttribute("other:projection"),
            StringUtils.toBoolean(metadata
                .getAttribute("other:isResourceId"), false),
            StringUtils.valueOrDefault(metadata
                .getAttribute("other:displayvaluepath"), ""));

    return columnInfo;
  }

  /**
   * In TRUE display mode every column becomes string. Otherwise the lower-cased server type is
   * looked up, so glide_date_time maps to datetime and an unmapped type such as reference stays
   * string.
   */
  private String mapDataType(String serverType) {
    String jdbcType = "string";
    if (this.displayMode != ChoiceMode.TRUE
        && this.typeMap.containsKey(serverType
            .toLowerCase())) {
      jdbcType = this.typeMap.get(serverType.toLowerCase());
    }

    return jdbcType;
  }

  /**
   * Several server types share a target; for example, number, longint and glide_duration all map
   * to bigint.
   */
  private static HashMap<String, String> buildTypeMap() {
    HashMap<String, String> result =
        new HashMap<String, String>();
    result.put("integer", "integer");
    result.put("float", "float");
    result.put("double", "double");
    result.put("decimal", "decimal");
    result.put("number", "bigint");
    result.put("longint", "bigint");
    result.put("date", "date");
    result.put("glide_date",
        "date");
    result.put("glide_date_time",
        "datetime");
    result.put("calendar_date_time",
        "datetime");
    result.put("date_time",
        "datetime");
    result.put("due_date",
        "datetime");
    result.put("glide_time", "time");
    result.put("glide_duration", "bigint");
    result.put("price", "decimal");
    result.put("currency", "decimal");
    result.put("boolean", "boolean");
    result.put("percent_complete", "decimal");

    return result;
  }

  /**
   * Fetches paginated data and delegates handling to a corresponding Handler.
   *
   * @param tableName
   * @param params
   */
  public void fetchPages(String tableName, String params)
      throws ServiceException {

    RetryingRequest request = null;
    int pageSize = this.pageSize;

    // The URL is the base, then the table, then ?sysparm_limit=pageSize, followed by params, which
    // callers start with an ampersand so they extend the query string.
    UrlBuilder url = new UrlBuilder(this.record.getValue("BaseUrl")
        + tableName + "?" + "sysparm_limit"
        + "=" + pageSize + params);

    url.setEncoded(false);

    int offset = 0;
    do {
      this.record.setValue("url",
          url.toString());

      // The request calls back into handle for each record it receives, which is why
      // currentRequest must already name this table's phase.
      try {
        request =
            new RetryingRequest(this.serviceConnection,
                this.record, this);
        request.execute();
      }
      catch (RetryableException ex) {
        // Ignorable failures are logged when a logger exists and paging continues; any other
        // failure ends the fetch as a ServiceException.
        if (ErrorFactory2.isIgnorable((Exception) ex)) {
          if (this.connection.getLogger() != null) {
            this.connection.getLogger().log(1,
                LogCategory.REQUEST, ex);
          }
        }
        else {
          throw ex.toServiceException(false);
        }
      }

      // For example, a page size of 100 with 250 affected rows sends requests with no offset, then
      // 100 and 200; an offset of 300 ends the loop.
      offset += pageSize;
      String offsetValue = StringUtils.intToString(offset);
      // The first pass has no offset parameter; it is added once and then updated on each later
      // pass.
      if (url.hasParam("sysparm_offset")) {
        url.setParam("sysparm_offset", offsetValue);
      }
      else {
        url.addParam("sysparm_offset", offsetValue);
      }
    } while (request != null && offset < request.getAffectedRows());
  }

  /**
   * Searches the label lists of the given tables in order. With display names, the name becomes
   * the label whose element matches the internal name minus its suffix; without column labels on,
   * later matches keep overwriting it. With column labels, the first exact internal-name match
   * sets the label and ends the search.
   */
  public void applyColumnLabels(SchemaColumn columnInfo,
      ArrayList<String> internalTableNames) {
    for (String internalTableName : internalTableNames) {
      String key = StringUtils.toLower(internalTableName);
      if (this.labelsByColumn
          .containsKey(key)) {
        for (LabelEntry item : this.labelsByColumn.get(key)) {
          if (this.useDisplayColumnNames
              && StringUtils.equalsIgnoreCase(item.element,
                  stripSuffix(columnInfo.internalName))) {

            if (this.displayMode == ChoiceMode.ALL
                && StringUtils.endsWith(columnInfo.internalName,
                    "_display_value", true)) {
              // For example, label State on column state_display_value gives State Display Value,
              // and label Caller on caller_link gives Caller Link.
              columnInfo.name = item.label
                  + " Display Value";
            }
            else if (StringUtils.endsWith(columnInfo.name, "_link",
                true)) {
              columnInfo.name = item.label + " Link";
            }
            else {
              columnInfo.name = item.label;
            }
          }

          if (this.useColumnLabels
              && StringUtils.equalsIgnoreCase(item.element, columnInfo.internalName)) {
            columnInfo.label = item.label;
            return;
          }
        }
      }
    }
  }

  /**
   * Removes _display_value or _link, checked in that order, so state_display_value gives state and
   * caller_link gives caller; other names come back unchanged.
   */
  private String stripSuffix(String value) {
    if (StringUtils.endsWith(value,
        "_display_value", true)) {
      value =
          StringUtils.replace(value, "_display_value",
              "");
    }
    else if (StringUtils.endsWith(value, "_link", true)) {
      value = StringUtils.replace(value, "_link", "");
    }
    return value;
  }

  /**
   * A table counts as missing when the table list gives it no internal name; such a table gets no
   * rows.
   */
  private boolean isTableMissing(String originalTableName)
      throws ServiceException {
    String internalTableName =
        this.tableDictionary.getAttribute(
            originalTableName, "other:internalname");
    return StringUtils.isNullOrEmpty(internalTableName);
  }

  @Override
  public String getName() {
    return null;
  }
}
