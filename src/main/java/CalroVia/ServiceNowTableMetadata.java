/*
 * Emits one metadata row per ServiceNow table or view. execute runs four passes in order: tables
 * from the table list, views from the built-in catalog, tables and views defined by .rsd files in
 * the Location folder, and database views from the view list. The two list passes page through
 * REST requests in fetchTables, which passes this object as the record handler, so each returned
 * record arrives in handle. tableType and sourceTable are set just before each fetchTables call
 * and are read by handle, so they must change together. Every row starts with copyFrom(null) on
 * the output record and ends with commit.
 */
package CalroVia;

import java.util.HashSet;

public class ServiceNowTableMetadata extends AbstractTableSource implements AuthConfigurer, RecordHandler {

  /**
   * Passed to uniqueName with each display name so that duplicate labels still yield distinct
   * table names; the set is not cleared between the table and view passes.
   */
  private final HashSet<String> tableNames = new HashSet<String>();
  private String baseSchemaName;
  private String baseCatalogName;
  /**
   * Defaults to true when the connection leaves IncludeSystemTables unset. When it is false,
   * tables whose internal name starts with system_ are marked hidden, not dropped.
   */
  private boolean includeSystemTables;
  private String tableType;
  private String sourceTable;

  @Override
  public String getName() {
    return null;
  }

  @Override
  public void execute(DataConnection connection) throws ServiceException {
    // configure must run first, because the lines below read super.connection and the request
    // record it sets up.
    configure(connection);
    baseSchemaName = super.connection.getSchema();
    baseCatalogName = super.connection.getCatalog();
    includeSystemTables = super.connection.getBoolean("IncludeSystemTables", true);
    super.record.setValue("repeatelementxpath", "/json/result");
    super.record.setValue("requesttype", "get");
    super.record.setValue("metadatacall", "true");
    if (TableTypeFilter.includesTables(connection)) {
      tableType = "TABLE";
      String sysTable = super.connection.getString("TableList");
      sourceTable = StringUtils.coalesce(sysTable, "sys_db_object");
      fetchTables();
    }
    if (TableTypeFilter.includesViews(connection)) {
      for (String[] view : CatalogSchemas.getServiceNow().getViews()) {
        addCatalogView(view);
      }
    }
    // the tables and views that the Location folder's .rsd files define
    CatalogSchemas catalog = CatalogSchemas.getServiceNow(super.connection);
    for (String name : catalog.getLocationDefinitionNames()) {
      // The extension check ignores case, and the last four characters are cut off to form the
      // table name, so "Custom.RSD" becomes "Custom".
      if (name.toUpperCase().endsWith(".RSD")) {
        addLocationTable(connection, name.substring(0, name.length() - 4), ScriptNode.parse(catalog.getLocationDefinition(name), name));
      }
    }
    if (TableTypeFilter.includesViews(connection)) {
      if (includeDatabaseViews) {
        tableType = "VIEW";
        String sysTable = super.connection.getString("ViewList");
        sourceTable = StringUtils.coalesce(sysTable, "sys_db_view");
        fetchTables();
      }
    }
  }

  private void fetchTables() throws ServiceException {
    UrlBuilder urlBuilder = new UrlBuilder(record.getValue("BaseUrl") + sourceTable + "?");
    urlBuilder.setEncoded(false);
    String fields = "sys_id,name,super_class";
    // The label field is requested only when table labels or display names are wanted, because
    // handle reads it both for Description and for the display name.
    if (StringUtils.contains(new String[]{"TableLabels", "TableAndColumnLabels"}, showDescriptions, true) || useDisplayTableNames) {
      fields += ",label";
    }
    urlBuilder.addParam("sysparm_fields", fields);
    String query = super.connection.getString("QueryParameter");
    if (!StringUtils.isNullOrEmpty(query)) {
      urlBuilder.addParam("sysparm_query", query);
    }

    RetryingRequest req;
    // With 25000 reported rows, the first request carries no limit or offset. Limit 10000 with
    // offset 10000 is then sent, followed by offset 20000. After that, offset 30000 is not below
    // 25000, so three requests are made in all.
    pageSize = 10000;
    int offset = 0;
    // Request page after page until the offset passes the reported row count
    do {
      record.setValue("url", urlBuilder.toString());
      req = new RetryingRequest(serviceConnection, record, this);
      req.execute();

      // The limit is added only once, after the first request, while the offset is added or
      // updated on every page.
      if (!urlBuilder.hasParam("sysparm_limit")) {
        urlBuilder.addParam("sysparm_limit", StringUtils.intToString(pageSize));
      }
      offset += pageSize;
      if (urlBuilder.hasParam("sysparm_offset")) {
        urlBuilder.setParam("sysparm_offset", StringUtils.intToString(offset));
      } else {
        urlBuilder.addParam("sysparm_offset", StringUtils.intToString(offset));
      }
    } while (offset < req.getAffectedRows());
  }

  @Override
  public void handle(ChoiceRecord record) throws ServiceException {
    String description = record.getValue("label");
    // The exclusion and hidden checks use this internal name, even when the displayed name comes
    // from the label.
    String internalName = AbstractTableSource.toSystemName(record.getValue("name"), true);
    String name = internalName;
    if (useDisplayTableNames) {
      name = StringUtils.coalesce(description, internalName);
      name = StringUtils.uniqueName(tableNames, name, true);
    }

    if (StringUtils.isNullOrEmpty(name) || isExcluded(internalName)) {
      return;
    }

    serviceConnection.getOutput().copyFrom(null);
    serviceConnection.setOutputValue("TableName", name);
    serviceConnection.setOutputValue("TableType", tableType);
    serviceConnection.setOutputValue("BaseSchemaName", baseSchemaName);
    serviceConnection.setOutputValue("BaseCatalogName", baseCatalogName);
    serviceConnection.setOutputValue("SupportGetDeleted", StringUtils.equalsIgnoreCase("TABLE", tableType) ? "true" : "false");
    serviceConnection.setOutputValue("Description", description);
    serviceConnection.setOutputValue("other:internalname", internalName);
    serviceConnection.setOutputValue("other:parenttableid", record.getValue("super_class_value"));
    serviceConnection.setOutputValue("other:parentsysid", record.getValue("sys_id"));
    setReadOnly(!StringUtils.equalsIgnoreCase(tableType, "TABLE"));

    boolean isHidden = !includeSystemTables && StringUtils.startsWith(internalName, "system_", true);
    serviceConnection.setOutputValue("IsHidden", isHidden ? "true" : "false");

    boolean standard = isStandardTable(internalName);
    serviceConnection.setOutputValue("IsStandardTable", StringUtils.booleanToString(standard));
    serviceConnection.commit();
  }

  // A view of the catalog itself: {"VIEW", name, value, ...} with the title, description and other: attributes
  private void addCatalogView(String[] view) throws ServiceException {
    serviceConnection.getOutput().copyFrom(null);
    serviceConnection.setOutputValue("TableType", view[0]);
    serviceConnection.setOutputValue("BaseSchemaName", baseSchemaName);
    serviceConnection.setOutputValue("BaseCatalogName", baseCatalogName);
    serviceConnection.setOutputValue("SupportGetDeleted", "false");
    // Walks the entries after view[0] as name and value pairs. For example,
    // {"VIEW","title","A","description","B","other:x","y"} sets TableName A, Description B and
    // other:x y. A trailing unpaired entry is skipped.
    for (int i = 1; i + 1 < view.length; i += 2) {
      String attribute = StringUtils.equalsIgnoreCase(view[i], "title") ? "TableName" : StringUtils.equalsIgnoreCase(view[i], "description") ? "Description" : view[i];
      serviceConnection.setOutputValue(attribute, view[i + 1]);
    }
    serviceConnection.setOutputValue("IsHidden", "false");
    serviceConnection.setOutputValue("IsStandardTable", "true");
    serviceConnection.commit();
  }

  // A table of the Location folder: named by its file, a TABLE when it has a POST, MERGE or DELETE branch (else a VIEW), with
  // the description and the namespaced attributes of its rsb:info
  private void addLocationTable(DataConnection context, String name, ScriptNode script) throws ServiceException {
    String type = "VIEW";
    ScriptNode info = null;
    for (ScriptNode node : script.getChildren()) {
      // A single child with a POST, MERGE or DELETE method makes the whole script a TABLE; if
      // several children end in :info, the last one wins.
      if (StringUtils.contains(new String[]{"POST", "MERGE", "DELETE"}, node.getAttribute("method"), true)) {
        type = "TABLE";
      } else if (node.name.endsWith(":info")) {
        info = node;
      }
    }
    // The table type filter is applied only once the type is known, so location scripts follow the
    // same table and view switches as the other passes.
    if (!(type.equals("TABLE") ? TableTypeFilter.includesTables(context) : TableTypeFilter.includesViews(context))) {
      return;
    }
    serviceConnection.getOutput().copyFrom(null);
    serviceConnection.setOutputValue("TableName", name);
    serviceConnection.setOutputValue("TableType", type);
    serviceConnection.setOutputValue("BaseSchemaName", baseSchemaName);
    serviceConnection.setOutputValue("BaseCatalogName", baseCatalogName);
    serviceConnection.setOutputValue("SupportGetDeleted", "false");
    for (int i = 0; info != null && i < info.attributes.size(); i++) {
      ScriptAttribute attribute = info.attributes.get(i);
      // Prefixed attributes other than xmlns become columns named prefix:name, such as other:foo.
      // Unprefixed attributes that start with desc fill Description, and the rest are ignored.
      if (attribute.getPrefix().length() > 0 && !attribute.getPrefix().equals("xmlns")) {
        serviceConnection.setOutputValue(attribute.getPrefix() + ":" + attribute.getName(), attribute.getValue());
      } else if (attribute.getName().startsWith("desc")) {
        serviceConnection.setOutputValue("Description", attribute.getValue());
      }
    }
    setReadOnly(!type.equals("TABLE"));
    serviceConnection.setOutputValue("IsHidden", "false");
    serviceConnection.setOutputValue("IsStandardTable", "false");
    serviceConnection.commit();
  }

  // Custom tables carry a u_ or x_ prefix
  private boolean isStandardTable(String name) {
    // For example, "u_asset" and "x_app_task" count as custom, while "incident" counts as
    // standard.
    return !StringUtils.startsWith(name, "u_", true) && !StringUtils.startsWith(name, "x_", true);
  }

  public void setReadOnly(boolean readOnly) throws ServiceException {
    // All three write flags move together, so a table is either fully writable or fully read-only.
    if (readOnly) {
      serviceConnection.setOutputValue("IsInsertable", "false");
      serviceConnection.setOutputValue("IsUpdateable", "false");
      serviceConnection.setOutputValue("IsDeletable", "false");
    } else {
      serviceConnection.setOutputValue("IsInsertable", "true");
      serviceConnection.setOutputValue("IsUpdateable", "true");
      serviceConnection.setOutputValue("IsDeletable", "true");
    }
  }
}
