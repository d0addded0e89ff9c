package CalroVia;

import java.util.HashSet;

public class ServiceNowTableMetadata extends AbstractTableSource implements AuthConfigurer, RecordHandler {

  private final HashSet<String> tableNames = new HashSet<String>();
  private String baseSchemaName;
  private String baseCatalogName;
  private boolean includeSystemTables;
  private String tableType;
  private String sourceTable;

  @Override
  public String getDescription() {
    return null;
  }

  @Override
  public void getTables(DataConnection connection) throws ServiceException {
    prepare(connection);
    baseSchemaName = super.settings.getSchemaName();
    baseCatalogName = super.settings.getCatalogName();
    includeSystemTables = super.settings.getBooleanSetting("IncludeSystemTables", true);
    super.requestSettings.setRequestValue("repeatelementxpath", "/json/result");
    super.requestSettings.setRequestValue("requesttype", "get");
    super.requestSettings.setRequestValue("metadatacall", "true");
    if (TableTypeFilter.includesTables(connection)) {
      tableType = "TABLE";
      String sysTable = super.settings.getSetting("TableList");
      sourceTable = StringUtils.coalesce(sysTable, "sys_db_object");
      fetchTables();
    }
    if (TableTypeFilter.includesViews(connection)) {
      if (viewsSupported) {
        tableType = "VIEW";
        String sysTable = super.settings.getSetting("ViewList");
        sourceTable = StringUtils.coalesce(sysTable, "sys_db_view");
        fetchTables();
      }
    }
  }

  private void fetchTables() throws ServiceException {
    UrlBuilder urlBuilder = new UrlBuilder(requestSettings.getRequestValue("BaseUrl") + sourceTable + "?");
    urlBuilder.setEncoded(false);
    String fields = "sys_id,name,super_class";
    if (StringUtils.contains(new String[]{"TableLabels", "TableAndColumnLabels"}, labelMode, true) || useLabels) {
      fields += ",label";
    }
    urlBuilder.addParam("sysparm_fields", fields);
    String query = super.settings.getSetting("QueryParameter");
    if (!StringUtils.isNullOrEmpty(query)) {
      urlBuilder.addParam("sysparm_query", query);
    }

    RetryingRequest req;
    pageSize = 10000;
    int offset = 0;
    // Request page after page until the offset passes the reported row count
    do {
      requestSettings.setRequestValue("url", urlBuilder.toString());
      req = new RetryingRequest(output, requestSettings, this);
      req.execute();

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
    String description = record.getField("label");
    String internalName = AbstractTableSource.normalizeName(record.getField("name"), true);
    String name = internalName;
    if (useLabels) {
      name = StringUtils.coalesce(description, internalName);
      name = StringUtils.uniqueName(tableNames, name, true);
    }

    if (StringUtils.isNullOrEmpty(name) || isExcluded(internalName)) {
      return;
    }

    output.getCurrentRow().reset("*");
    output.put("TableName", name);
    output.put("TableType", tableType);
    output.put("BaseSchemaName", baseSchemaName);
    output.put("BaseCatalogName", baseCatalogName);
    output.put("SupportGetDeleted", StringUtils.equalsIgnoreCase("TABLE", tableType) ? "true" : "false");
    output.put("Description", description);
    output.put("other:internalname", internalName);
    output.put("other:parenttableid", record.getField("super_class_value"));
    output.put("other:parentsysid", record.getField("sys_id"));
    setReadOnly(!StringUtils.equalsIgnoreCase(tableType, "TABLE"));

    boolean isHidden = !includeSystemTables && StringUtils.startsWith(internalName, "system_", true);
    output.put("IsHidden", isHidden ? "true" : "false");

    boolean standard = isStandardTable(internalName);
    output.put("IsStandardTable", StringUtils.booleanToString(standard));
    output.commitRow();
  }

  // Custom tables carry a u_ or x_ prefix
  private boolean isStandardTable(String name) {
    return !StringUtils.startsWith(name, "u_", true) && !StringUtils.startsWith(name, "x_", true);
  }

  public void setReadOnly(boolean readOnly) throws ServiceException {
    if (readOnly) {
      output.put("IsInsertable", "false");
      output.put("IsUpdateable", "false");
      output.put("IsDeletable", "false");
    } else {
      output.put("IsInsertable", "true");
      output.put("IsUpdateable", "true");
      output.put("IsDeletable", "true");
    }
  }
}
