package CalroVia;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Static helpers of the ServiceNow table operations: the connection's session, the column
 * metadata of a table (cached per connection), and the mapping of the fields of a Table API
 * row to the columns of the table.
 */
public class ConnectionHelper
{
  /**
   * @return the session of the context's connection
   */
  public static Session getSession(DataConnection context) throws ServiceException
  {
    return ((Connection2) context.getProperty("connection")).getSession();
  }

  /**
   * The column rows of a table (SYS_TABLECOLUMNS.RSD with the TableName: SchemaTableLoader over
   * sys_dictionary); read once per connection and kept in its metadata cache, the table
   * sys_tablecolumns, until EXEC SYS_CLEARMETADATACACHE clears it.
   */
  public static List<ChoiceRecord> getColumnRows(Connection2 connection, String tableName) throws ServiceException
  {
    QueryExecutor cache = connection.getSession(true);
    List<ChoiceRecord> rows = new ArrayList<ChoiceRecord>();
    List<ChoiceRecord> cached = cache.getRows("sys_tablecolumns");
    for (int i = 0; cached != null && i < cached.size(); i++)
    {
      if (StringUtils.equalsIgnoreCase(tableName, cached.get(i).getValue("TableName")))
      {
        rows.add(cached.get(i));
      }
    }
    if (rows.isEmpty())
    {
      MapRecord inputs = new MapRecord();
      inputs.setValue("TableName", tableName);
      rows = connection.runScript("SYS_TABLECOLUMNS.RSD", inputs);
      cache.addRows("sys_tablecolumns", rows);
    }
    return rows;
  }

  /**
   * Logs (Verbosity 2) that a page of count rows of the query was read, in the time since started.
   */
  public static void logPageFetch(Connection2 connection, String query, int count, long started)
  {
    try
    {
      connection.log(2, LogCategory.DATA, "Read a page of " + count + " rows in " + (System.currentTimeMillis() - started) + " ms: " + query);
    }
    catch (ServiceException e)
    {
      // the log can't be opened: the page is read all the same
    }
  }

  /**
   * The columns of a table, from its column rows (getColumnRows).
   */
  public static QueryStats getQueryStats(DataConnection context, String tableName) throws ServiceException
  {
    ArrayList<ColumnInfo> columns = new ArrayList<ColumnInfo>();
    for (ChoiceRecord row : getColumnRows((Connection2) context.getProperty("connection"), tableName))
    {
      columns.add(toColumnInfo(row, columns.size() + 1));
    }
    if (columns.isEmpty())
    {
      throw ErrorFactory.statementError("Could not find the columns of the table '{0}'.", tableName);
    }
    return new QueryStats(tableName, columns);
  }

  /**
   * Adds to the columns of a join's base table those of each joined table, named alias.column as
   * TableApiQueryBuilder.getLinkedFieldNames names them, once the base table's field of the ON is
   * found to be a reference to the joined table.
   */
  public static void addJoinedColumns(DataConnection context, JoinQuery join, QueryStats stats) throws ServiceException
  {
    String base = join.getBaseTable().isLink() ? join.getBaseTable().getLinkedName() : join.getBaseTable().getName();
    for (JoinPair pair : join.getJoinPairs())
    {
      FieldDefinition table = pair.getSourceField();
      String alias = table.isLink() ? table.getLinkedName() : table.getName();
      Comparison on = (Comparison) pair.getTargetField();
      FieldRef field = (FieldRef) (StringUtils.equalsIgnoreCase(((FieldRef) on.getLeft()).getField().getName(), base) ? on.getLeft() : on.getRight());
      String name = AbstractTableSource.toSystemName(table.getName(), true);
      if (!StringUtils.equalsIgnoreCase(getColumn(field.getName(), stats).getAttribute("References"), "[" + name + "].[sys_id]"))
      {
        throw ErrorFactory.statementError(ErrorFactory.NO_RELATION, stats.getTableName(), table.getName());
      }
      for (ChoiceRecord row : getColumnRows((Connection2) context.getProperty("connection"), name))
      {
        MapRecord column = new MapRecord();
        for (String key : row.getNames())
        {
          column.setValue(key, row.getValue(key));
        }
        column.setValue("ColumnName", alias + "." + row.getValue("ColumnName"));
        column.setValue("other:internalname", alias + "." + row.getValue("ColumnName"));
        stats.getColumns().add(toColumnInfo(column, stats.getColumns().size() + 1));
      }
    }
  }

  // one column row of SchemaTableLoader: ColumnName, DataTypeName, ColumnSize, ... and the other: attributes
  private static ColumnInfo toColumnInfo(ChoiceRecord row, int position)
  {
    ArrayList<String> attributes = new ArrayList<String>();
    for (String name : row.getNames())
    {
      attributes.add(name);
      attributes.add(row.getValue(name));
    }
    int dataType = NumberUtils.toSqlType(row.getValue("DataTypeName"));
    return new ColumnInfo(position, row.getValue("BaseCatalogName"), row.getValue("BaseSchemaName"),
        row.getValue("TableName"), row.getValue("ColumnName"), dataType, 10,
        StringUtils.toInt(row.getValue("ColumnSize"), 0), StringUtils.toInt(row.getValue("NumericPrecision"), 0),
        StringUtils.toInt(row.getValue("NumericScale"), 0), false,
        StringUtils.toBoolean(row.getValue("other:filterable"), true), false, !StringUtils.toBoolean(row.getValue("IsKey"), false),
        StringUtils.toBoolean(row.getValue("IsReadOnly"), false), StringUtils.toBoolean(row.getValue("IsKey"), false), false,
        row.getValue("Description"), null, attributes);
  }

  /**
   * The column a statement names: the column of that name, or else the column whose internal
   * (ServiceNow) name it is (case does not matter).
   * @throws ServiceException if the table has neither
   */
  public static ColumnInfo getColumn(String name, QueryStats stats) throws ServiceException
  {
    if (!stats.hasColumn(name))
    {
      for (ColumnInfo column : stats.getColumns())
      {
        if (StringUtils.equalsIgnoreCase(column.getAttribute(AbstractTableSource.INTERNAL_NAME), StringUtils.trim(name)))
        {
          return column;
        }
      }
    }
    return stats.getColumnInfo(name);
  }

  /**
   * Resolves a field of a comparison: its name, its column and its name on the server (the
   * column's attribute, by default its internal name; the column name when it has none).
   */
  public static void resolveField(FieldRef ref, ResolvedOperand operand, QueryStats stats, String attribute) throws ServiceException
  {
    operand.name = ref.getName();
    // a joined table's column is among the columns as alias.column (addJoinedColumns)
    String joined = ref.getField() == null ? null : ref.getField().getName() + "." + ref.getName();
    operand.field = getColumn(joined != null && stats.hasColumn(joined) ? joined : ref.getName(), stats);
    String serverName = operand.field.getAttribute(attribute == null ? AbstractTableSource.INTERNAL_NAME : attribute);
    operand.value = StringUtils.isBlank(serverName) ? operand.field.getName() : serverName;
  }

  /**
   * Resolves a constant of a comparison: its text and its kind.
   */
  public static void resolveLiteral(Literal literal, ResolvedOperand operand)
  {
    operand.value = literal.getValue();
    operand.values.add(operand.value);
    operand.kind = literal.evaluateResult().getType();
  }

  /**
   * Resolves a comparison of a column with a constant (or, for IN and NOT IN, a list of
   * constants) for a server-side filter.
   * @return false when the comparison is not of that form
   */
  public static boolean resolveComparison(Comparison comparison, ResolvedOperand left, ResolvedOperand right, QueryStats stats, Operator operator, String attribute) throws ServiceException
  {
    if (!(comparison.getLeft() instanceof FieldRef) || StringUtils.equals(((FieldRef) comparison.getLeft()).getName(), "*"))
    {
      return false;
    }
    QueryResultSet value = comparison.getRight();
    if (operator == Operator.IN || operator == Operator.NOT_IN)
    {
      if (!(value instanceof ValueList))
      {
        return false;
      }
      for (QueryResultSet item : ((ValueList) value).getValues())
      {
        if (!(item instanceof Literal))
        {
          return false;
        }
      }
      resolveField((FieldRef) comparison.getLeft(), left, stats, attribute);
      for (QueryResultSet item : ((ValueList) value).getValues())
      {
        resolveLiteral((Literal) item, right);
      }
      right.value = right.values.isEmpty() ? null : right.values.get(0);
      return true;
    }
    if (!(value instanceof Literal))
    {
      return false;
    }
    resolveField((FieldRef) comparison.getLeft(), left, stats, attribute);
    resolveLiteral((Literal) value, right);
    return true;
  }

  /**
   * The record of a table of the connection's table list.
   * @param required whether a table that is not in the list is an error; otherwise it gives null
   */
  public static TableRecord findRecord(Connection2 connection, String tableName, boolean required) throws ServiceException
  {
    TableRecord table = connection.getTables(null, null, null).get(tableName);
    if (table == null && required)
    {
      throw ErrorFactory.statementError("The table '{0}' does not exist.", tableName);
    }
    return table;
  }

  /**
   * The table an ItemURL links to: the table of the first of the requested sys_id fields
   * ("table.sys_id"), as the table list has it, or, for a table the list does not have, a
   * record that names it by its ServiceNow (internal) name.
   */
  public static TableRecord createSysIdField(Connection2 connection, ArrayList<String> sysIdFields, boolean internal) throws ServiceException
  {
    String field = sysIdFields.isEmpty() ? "" : sysIdFields.get(0);
    String tableName = field.lastIndexOf('.') > 0 ? field.substring(0, field.lastIndexOf('.')) : field;
    TableRecord table = findRecord(connection, tableName, false);
    if (table != null)
    {
      return table;
    }
    ArrayList<String> attributes = new ArrayList<String>();
    attributes.add(AbstractTableSource.INTERNAL_NAME);
    attributes.add(AbstractTableSource.toSystemName(tableName, !internal));
    return new TableRecord(tableName, null, null, null, "TABLE", null, null, attributes);
  }

  /**
   * The AggregateType a value of a data type goes into a JSON body as.
   * @param typeName a data type name (NumberUtils), or "aggregate" for JSON text
   */
  public static int aggregateCode(String typeName, int dflt)
  {
    switch (StringUtils.valueOrDefault(StringUtils.normalize(typeName), ""))
    {
      case "aggregate":
        return AggregateType.AGGREGATE;
      case "string":
        return AggregateType.STRING;
      case "boolean":
        return AggregateType.BOOLEAN;
      case "integer":
      case "bigint":
      case "smallint":
      case "tinyint":
      case "float":
      case "double":
      case "decimal":
        return AggregateType.NUMBER;
      default:
        return dflt;
    }
  }

  /**
   * Notes the column's internal (ServiceNow) name, when it has one other than its name:
   * internal name (lower case) -> column name.
   */
  public static void addInternalName(ColumnInfo column, Hashtable<String, String> names, String attribute)
  {
    String internalName = column.getAttribute(attribute);
    if (!StringUtils.isNullOrEmpty(internalName) && !StringUtils.equalsIgnoreCase(internalName, column.getName()))
    {
      names.put(StringUtils.normalize(internalName), column.getName());
    }
  }

  /**
   * Asks the request for the column's aggregate (the JSON path of an object or array that
   * the column holds as text), under the column's name.
   */
  public static void addAggregates(ColumnInfo column, ChoiceRecord settings, String attribute, String pathName, String nameName) throws ServiceException
  {
    String path = column.getAttribute(attribute);
    if (!StringUtils.isNullOrEmpty(path))
    {
      settings.appendValue(pathName, path);
      settings.appendValue(nameName, column.getName());
    }
  }

  /**
   * Gives each column whose internal name is a field of the row the field's position.
   * @param rowIndex field name (lower case) -> position in the row
   * @param internalNames internal name (lower case) -> column name
   */
  public static void mapInternalNames(HashMap rowIndex, Hashtable<String, String> internalNames)
  {
    Enumeration<String> keys = internalNames.keys();
    while (keys.hasMoreElements())
    {
      String internalName = keys.nextElement();
      String columnName = StringUtils.normalize(internalNames.get(internalName));
      Object position = rowIndex.get(internalName);
      if (position != null && !rowIndex.containsKey(columnName))
      {
        rowIndex.put(columnName, position);
      }
    }
  }

  /**
   * Finds the columns of the table that the row does not hold under their own name, but under
   * their projection or as a field of a joined table (alias.field), and gives each a position
   * of its own after the row's fields.
   * @param aliases gets column name (lower case) -> position of the field that holds its value
   */
  public static void buildRowIndex(HashMap rowIndex, QueryStats stats, HashMap<String, String> linkedNames, Hashtable aliases)
  {
    int next = rowIndex.size();
    for (ColumnInfo column : stats.getColumns())
    {
      String name = StringUtils.normalize(column.getName());
      if (rowIndex.containsKey(name))
      {
        continue;
      }
      Object source = null;
      String projection = column.getAttribute(AbstractTableSource.PROJECTION);
      if (!StringUtils.isNullOrEmpty(projection))
      {
        source = rowIndex.get(StringUtils.normalize(projection));
      }
      if (source == null && linkedNames != null)
      {
        for (Map.Entry<String, String> link : linkedNames.entrySet())
        {
          if (StringUtils.equalsIgnoreCase(link.getValue(), column.getName()))
          {
            source = rowIndex.get(StringUtils.normalize(link.getKey()));
            break;
          }
        }
      }
      if (source != null)
      {
        rowIndex.put(name, next);
        aliases.put(next, source);
        next++;
      }
    }
  }

  /**
   * Copies into each position that buildRowIndex added the value of the field it stands for.
   */
  public static void applyRowIndex(HashMap rowIndex, Vector values, Hashtable aliases)
  {
    Enumeration keys = aliases.keys();
    while (keys.hasMoreElements())
    {
      Integer position = (Integer) keys.nextElement();
      Integer source = (Integer) aliases.get(position);
      if (values.size() <= position)
      {
        values.setSize(position + 1);
      }
      values.set(position, source < values.size() ? values.get(source) : null);
    }
  }

  /**
   * Names the row's values by the row index: each name of the index that the row does not
   * have yet gets the value at its position (a column under its own name rather than its
   * internal or reference field name, ItemURL, ...).
   */
  public static void addIndexedNames(ChoiceRecord row, HashMap rowIndex) throws ServiceException
  {
    Vector values = row.getValues();
    ArrayList<Object[]> named = new ArrayList<Object[]>();
    for (Object key : rowIndex.keySet())
    {
      String name = String.valueOf(key);
      int position = (Integer) rowIndex.get(key);
      if (row.countValues(name) == 0)
      {
        named.add(new Object[] { name, position < values.size() ? values.get(position) : null });
      }
    }
    for (Object[] entry : named)
    {
      row.setValue((String) entry[0], (String) entry[1]);
    }
  }

  /**
   * Gives the settings of a request each connection property they do not set themselves.
   */
  public static void applyDefaults(ChoiceRecord settings, Connection2 connection) throws ServiceException
  {
    Hashtable properties = connection.getConnectionProperties();
    Enumeration keys = properties.keys();
    while (keys.hasMoreElements())
    {
      String name = String.valueOf(keys.nextElement());
      Object value = properties.get(name);
      if (value instanceof String && settings.getValue(name) == null)
      {
        settings.setValue(name, (String) value);
      }
    }
  }

  /**
   * Keeps the expiry of a session cookie in the connection's property table: the cookie's
   * Expires attribute ("value; Expires=...; Path=/"), or the value itself when it has none.
   */
  public static void setCookie(Hashtable properties, String name, String cookie)
  {
    String expires = cookie;
    for (String part : StringUtils.split(cookie, ";"))
    {
      if (StringUtils.startsWith(part.trim(), "Expires=", true))
      {
        expires = part.trim().substring("Expires=".length());
        break;
      }
    }
    properties.put(name, expires);
  }

  /**
   * Splits the SSOProperties connection property: Name=Value pairs separated by ';'.
   */
  public static ArrayList<SsoProperty> parseSsoProperties(String value)
  {
    ArrayList<SsoProperty> result = new ArrayList<SsoProperty>();
    if (StringUtils.isBlank(value))
    {
      return result;
    }
    for (String pair : StringUtils.split(value, ';'))
    {
      int eq = pair.indexOf('=');
      if (eq > 0)
      {
        result.add(new SsoProperty(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim()));
      }
    }
    return result;
  }

  /**
   * How the connection's files are protected: a ServiceNow connection has no protection keys,
   * so its files (the schema files CreateSchema writes) are plain.
   */
  public static ProtectionOptions getProtectionOptions(DataConnection context)
  {
    return new ProtectionOptions(false, null, null);
  }

  /**
   * Binds the parameters to the markers of the query, their values converted by the converter.
   * The driver's SQL has no parameter markers, so a query takes no parameters.
   */
  public static void bindParameters(QueryObject query, ParamList params, ValueConverter converter) throws ServiceException
  {
    if (params != null && !params.isEmpty())
    {
      throw ErrorFactory.statementError("The statement '{0}' takes no parameters.", query.getText());
    }
  }

  /**
   * The connection's files: relative names are in the folder of its Location property.
   */
  public static ConnectionFileSystem getFileSystem(DataConnection context) throws ServiceException
  {
    return new ConnectionFileSystem(((Connection2) context.getProperty("connection")).getProperty("Location"));
  }

  /**
   * The schema script (.rsd) of a table, in the form of the catalog's scripts: rsb:info with the
   * table's namespaced attributes and the params, an attr for each column, then a branch for
   * each method whose operation is given (GET, POST, MERGE, DELETE, GETDELETED).
   * @param simplifyNames whether the table and column names keep only letters, digits and _
   */
  public static String generateSchema(TableRecord table, ColumnInfo[] columns, ChoiceRecord params, String getOp, String postOp,
      String mergeOp, String deleteOp, String getDeletedOp, boolean simplifyNames)
  {
    StringBuilder sb = new StringBuilder();
    sb.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:other=\"http://apiscript.com/ns?v1\">\n");
    sb.append("  <rsb:info title=\"").append(StringUtils.escapeXml(schemaName(table.getName(), simplifyNames)))
        .append("\" desc=\"").append(StringUtils.escapeXml(StringUtils.valueOrDefault(table.getDescription(), ""))).append("\"");
    for (String name : table.getAttributeNames())
    {
      if (name.indexOf(':') > 0)
      {
        sb.append(' ').append(name).append("=\"").append(StringUtils.escapeXml(table.getAttribute(name))).append('"');
      }
    }
    for (String name : params.getNames())
    {
      sb.append(' ').append(name).append("=\"").append(StringUtils.escapeXml(params.getValue(name))).append('"');
    }
    sb.append(">\n");
    for (ColumnInfo column : columns)
    {
      sb.append("    <attr name=\"").append(StringUtils.escapeXml(schemaName(column.getName(), simplifyNames)))
          .append("\" xs:type=\"").append(StringUtils.escapeXml(StringUtils.valueOrDefault(column.getAttribute("DataTypeName"), "string")))
          .append("\" columnsize=\"").append(column.getSize())
          .append("\" key=\"").append(column.isKey())
          .append("\" readonly=\"").append(column.isReadOnly())
          .append("\" desc=\"").append(StringUtils.escapeXml(StringUtils.valueOrDefault(column.getDescription(), ""))).append('"');
      for (Map.Entry<String, String> attribute : column.getProperties().entrySet())
      {
        if (attribute.getKey().indexOf(':') > 0)
        {
          sb.append(' ').append(attribute.getKey()).append("=\"").append(StringUtils.escapeXml(attribute.getValue())).append('"');
        }
      }
      sb.append(" />\n");
    }
    sb.append("  </rsb:info>\n");
    String[] methods = {"GET", "POST", "MERGE", "DELETE", "GETDELETED"};
    String[] ops = {getOp, postOp, mergeOp, deleteOp, getDeletedOp};
    for (int i = 0; i < methods.length; i++)
    {
      if (!StringUtils.isNullOrEmpty(ops[i]))
      {
        sb.append("  <rsb:script method=\"").append(methods[i]).append("\">\n");
        sb.append("    <rsb:push op=\"").append(StringUtils.escapeXml(ops[i])).append("\" input=\"_input\" />\n");
        sb.append("  </rsb:script>\n");
      }
    }
    sb.append("</rsb:script>\n");
    return sb.toString();
  }

  // a table or column name with only letters, digits and _ when simple names are asked for
  private static String schemaName(String name, boolean simplifyNames)
  {
    return simplifyNames ? name.replaceAll("[^A-Za-z0-9_]", "_") : name;
  }
}
