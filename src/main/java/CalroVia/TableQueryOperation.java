/*
 * Runs a SELECT against a table REST endpoint and reshapes each returned row into the columns the
 * query expects. execute prepares the builder and adds the columns the engine needs for per-row
 * functions and for a WHERE the request cannot carry. It then records which columns need
 * conversion, builds the URL and runs a RetryingRequest, which passes every returned row to
 * handle. handle maps field names to positions once, on the first row, then converts values, fills
 * an item link, copies alias and group-by values and commits each row.
 */
package CalroVia;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class TableQueryOperation extends AbstractTableSource implements AuthConfigurer, RecordHandler {
   /**
    * One column whose returned value may need relocating or converting; index is its position in
    * the row's values, -1 until the first row's mapping finds it.
    */
   class ColumnBinding {
      public String internalName;
      public String fieldName;
      public boolean isReference;
      public ColumnType type;
      public boolean isDomain;
      public Integer index = -1;
      public String displayPath;
      public boolean hasDisplayPath;

      public ColumnBinding(String fieldName, boolean isReference, ColumnType type, String internalName, boolean isDomain, String displayPath) {
         this.fieldName = fieldName;
         this.isReference = isReference;
         this.type = type;
         this.internalName = internalName;
         this.isDomain = isDomain;
         this.displayPath = displayPath;
         // When a display path is set, ALL mode keys the column by that path, and durations are
         // left unconverted.
         this.hasDisplayPath = !StringUtils.isNullOrEmpty(displayPath);
      }
   }
   public enum ColumnType {None, GLIDE_DURATION, GLIDE_TIME, CURRENCY};

   private ArrayList<ColumnBinding> columns = new ArrayList<ColumnBinding>();
   /**
    * Null until the first handled row; that row's index map is built once and reused for every
    * later row.
    */
   private HashMap rowIndexMap = null;
   private Hashtable<String,String> internalNames = new Hashtable<String,String>();
   private Hashtable aliases = new Hashtable();
   private boolean pushEmptyAsNull = false;
   //variables relating to the generation of URL to sn record
   private TableRecord sysIdField;
   private boolean hasItemUrl;
   /**
    * Set to the map's size when the map is built, so the link is placed after every mapped field.
    */
   private int itemUrlIndex;
   /**
    * Placeholder 0 takes the instance URL, 1 the table's system name and 2 the sys_id; "%3F" and
    * "%3D" are the percent-encoded "?" and "=" of the target page's query.
    */
   private static final String ITEM_URL_TEMPLATE = "{0}/now/nav/ui/classic/params/target/{1}.do%3Fsys_id%3D{2}";

   @Override
   public void execute(DataConnection sess) throws ServiceException {
      prepare(sess, QueryType.SELECT);
      builder.setType(QueryType.SELECT);
      // The "FullOrderByPushDown" connection setting defaults to false.
      builder.setOrderByIds(connection.getBoolean("FullOrderByPushDown", false));
      builder.build();
      // the engine computes the other functions of the SELECT list per row (JdbcStatement): the rows bring their arguments' columns
      for (ColumnReference column : statement.getColumns()) if (column instanceof FunctionCall && !((FunctionCall) column).isAggregate()) addColumns(column);
      // a WHERE the request cannot carry is applied by the engine to the rows read (JdbcStatement), which then computes
      // the aggregates and groups (the stats could not take the WHERE either): the rows bring the columns of all three
      if (statement.getWhereClause() != null && !builder.validate(statement.getWhereClause(), null, false)) {
         // Flags the session so the rows are filtered after reading; builder.readRows is called
         // only once every needed column has been added.
         sess.setProperty("clientfilter", Boolean.TRUE);
         addColumns(statement.getWhereClause());
         for (ColumnReference column : statement.getColumns()) addColumns(column);
         for (QueryResultSet group : ((SelectStatement) statement).getGroupBy()) addColumns(group);
         builder.readRows();
      }
      hasItemUrl = builder.isItemUrlSelected();
      // sysIdField exists only when an item URL is selected, and buildItemLink, called only under
      // hasItemUrl, relies on it.
      sysIdField = hasItemUrl ? ConnectionHelper.createSysIdField(connection, builder.getSysIdFields(), true) : null;
      pushEmptyAsNull = connection.getBoolean("PushEmptyValuesAsNull", false);
      for (ColumnInfo colInfo: this.queryStats.getColumns()) {
         boolean isReference = StringUtils.contains(new String[] {"reference", "document_id"}, colInfo.getAttribute("other:internaldatatype") , true);
         boolean isDomain = StringUtils.toBoolean(colInfo.getAttribute("other:domainid"), false);
         ColumnType type = parseColumnType(colInfo.getAttribute("other:internaldatatype"));
         int index = colInfo.getDataType();
         String fieldName = StringUtils.normalize(colInfo.getName());
         // A column gets a binding when empty values must become null, when display mode is ALL,
         // or when it is a reference, a domain id, data type 3, 91, 92 or 93, or a duration. Other
         // columns pass through handle untouched.
         if (this.pushEmptyAsNull || (displayMode == ChoiceMode.ALL || isReference || isDomain || index == 3 || index == 92 || index == 91 || index  == 93 || type == ColumnType.GLIDE_DURATION)) {
            columns.add(new ColumnBinding(fieldName, isReference, type, colInfo.getAttribute("other:internalname"), isDomain, colInfo.getAttribute("other:displayvaluepath")));
         }
         ConnectionHelper.addInternalName(colInfo, internalNames, "other:internalname");
         ConnectionHelper.addAggregates(colInfo, record, "other:aggregate", "aggregatepath#", "aggregatename#");
      }
      record.setValue("url", buildRequestUrl());
      record.setValue("requesttype", "get");
      record.setValue("repeatelementxpath", "/json/result");
      RetryingRequest request = new RetryingRequest(serviceConnection, record, this);
      request.execute();
      // The affected-row count from the request decides paging.
      setNextPage(request.getAffectedRows());
   }

   /**
    * Walks the condition tree depth first: both sides of compound conditions and comparisons, the
    * operand of NOT and every function argument. Each field reference goes to the builder, and any
    * other node adds nothing.
    */
   private void addColumns(QueryResultSet condition) throws ServiceException {
      if (condition instanceof CompoundCondition) {
         addColumns(((CompoundCondition) condition).getLeft());
         addColumns(((CompoundCondition) condition).getRight());
      } else if (condition instanceof NotCondition) {
         addColumns(((NotCondition) condition).getOperand());
      } else if (condition instanceof Comparison) {
         addColumns(((Comparison) condition).getLeft());
         addColumns(((Comparison) condition).getRight());
      } else if (condition instanceof FunctionCall) {
         for (QueryResultSet argument : ((FunctionCall) condition).getArguments()) addColumns(argument);
      } else if (condition instanceof FieldRef) {
         builder.visit((FieldRef) condition);
      }
   }

   private String buildRequestUrl() throws ServiceException {
      String table = resolveName(this.statement.getSource(), false).toLowerCase();
      String suffix = builder.buildUrl();
      String baseUrl = record.getValue("BaseUrl");
      String url;
      // The "items" table uses the service catalog path: BaseUrl is cut just before "now/v1",
      // which it must contain, and "sn_sc/servicecatalog/items" plus the suffix is appended.
      if (StringUtils.equals(table, "items")) {
         url = baseUrl.substring(0, baseUrl.indexOf("now/v1")) + "sn_sc/servicecatalog/items"  + suffix;
      } else {
         // With aggregate aliases or grouping, every "table" in the base URL becomes "stats", so
         // ".../now/v1/table/" turns into ".../now/v1/stats/".
         String tableUrl = (builder.getStatsAliases().size() == 0 && !builder.isGrouped() ? baseUrl : StringUtils.replace(baseUrl, "table", "stats"));
         url = tableUrl + table + suffix + "sysparm_display_value=" + toText(this.displayMode);
      }
      if (this.excludeReferenceLink) {
         url += "&sysparm_exclude_reference_link=true";
      }
      return url;
   }

   @Override
   public String getName() {
      return null;
   }

   @Override
   public void handle(ChoiceRecord record) throws ServiceException {
      // A row carrying the maximum-execution-time message is dropped entirely: nothing is
      // converted or committed for it.
      String serverTimeOutError = record.getValue("ServerTimeOutError");
      if (!StringUtils.isNullOrEmpty(serverTimeOutError) && StringUtils.contains(serverTimeOutError, "maximum execution time exceeded", true)) {
         return;
      }
      if (rowIndexMap == null) {
         rowIndexMap = record.getIndexMap();
         ConnectionHelper.mapInternalNames(rowIndexMap, internalNames);
         ConnectionHelper.buildRowIndex(rowIndexMap, queryStats, builder.getLinkedFieldNames(), aliases);
         if (hasItemUrl) {
            // Example: with 5 fields mapped, the item link gets index 5.
            itemUrlIndex = rowIndexMap.size();
            rowIndexMap.put("ItemURL", itemUrlIndex);
         }
         for (ColumnBinding column: this.columns) {
            if (displayMode == ChoiceMode.ALL) {
            	// use the display value path as key when one is set
            	String key;
            	if (column.hasDisplayPath) {
            		key = StringUtils.combine(column.displayPath, column.fieldName);
            	} else {
            		key = linkFieldsEnabled ? 
                    column.internalName + (StringUtils.contains(column.fieldName, "link", true) ? "_link" : "_value") :
                    column.fieldName + "_value";
            	}
               Object found = rowIndexMap.get(key);
               if (found != null) {
                  column.index = (Integer) found;
                  rowIndexMap.put(column.fieldName, column.index);
               }
            } else {
               // In other modes, reference and domain columns read "_display_value" in mode TRUE
               // and "_value" otherwise, while plain columns use their own name; a reference
               // "assigned_to" in mode TRUE reads "assigned_to_display_value".
               String key = column.fieldName + ((column.isReference || column.isDomain) ? (this.displayMode == ChoiceMode.TRUE ? "_display_value" : "_value") : "");
               
              // When the field-name key is absent in lower case, the internal name with the same
              // suffix is tried instead.
              if (!StringUtils.isNullOrEmpty(column.internalName) && !rowIndexMap.containsKey(key.toLowerCase())) {
                 key = column.internalName + ((column.isReference || column.isDomain) ? (this.displayMode == ChoiceMode.TRUE ? "_display_value" : "_value") : "");
              }

               Object found = rowIndexMap.get(key.toLowerCase());
               if (found != null) {
                  column.index = (Integer) found;
                  if (column.isReference || column.isDomain)
                     rowIndexMap.put(column.fieldName, column.index);
               }
            }
         }
      }
      
      Vector values = record.getValues();
      ConnectionHelper.applyRowIndex(rowIndexMap, values, aliases);
      if (hasItemUrl) {
         // Pads the row with nulls so that setting the link position cannot go out of range.
         if (values.size() <= itemUrlIndex) values.setSize(itemUrlIndex + 1);
         values.set(itemUrlIndex, buildItemLink(record));
      }
      for (ColumnBinding column: this.columns) {
         // Columns never found (index -1) or lying beyond this row's values are skipped.
         if (column.index > -1 && column.index < values.size()) {
            String value = (String) values.get(column.index);
            if (!StringUtils.isNullOrEmpty(value)) {
               if (column.type == ColumnType.GLIDE_DURATION) {
                  // compare to see if we have displaypath, if so then not converting. 
                  if ((column.hasDisplayPath == false && displayMode == ChoiceMode.ALL) || (displayMode != ChoiceMode.TRUE && displayMode != ChoiceMode.ALL))
                     value = DateFormatter.parse(value, true).difference(DateFormatter.parse("1970-01-01 00:00:00", true), 3)  + "";
               }
               else if (column.type == ColumnType.GLIDE_TIME)
                  value = TimeParser.parse(value).toString();
               else if (column.type == ColumnType.CURRENCY)
                  value = StringUtils.toCurrency(value);
            } else {
               // For an empty value, PushEmptyValuesAsNull turns it into null. Otherwise an empty
               // duration becomes "0", any other non-reference column becomes null, and an empty
               // reference keeps its empty string.
               if (pushEmptyAsNull)
                  value = null;
                  else if (!column.isReference)
                     value = column.type == ColumnType.GLIDE_DURATION ? "0" : null;
            }
            values.set(column.index, value);
         }
      }

      // Linked extra fields are copied only when the builder has them, but stats aliases are
      // always copied.
      if (builder.hasExtraFields()) copyMappedFields(record, builder.getLinkedFieldNames());
      copyMappedFields(record, builder.getStatsAliases());

      // copy group by field and values
      for (String fieldName: record.findNames("groupby_fields*_field")) {
         String name = record.getValue(fieldName);
         // The sibling name swaps the trailing "field" for "value": "groupby_fields1_field"
         // holding "state" pairs with "groupby_fields1_value" holding "2", which sets "state" to
         // "2"; empty values are skipped.
         String value = record.getValue(fieldName.substring(0, fieldName.length() - "field".length()) + "value");
         if (!StringUtils.isNullOrEmpty(value)) record.setValue(name, value);
      }
      ConnectionHelper.addIndexedNames(record, rowIndexMap);
      // Each row is committed as soon as it is reshaped.
      serviceConnection.commit();
   }

   private String buildItemLink(ChoiceRecord record) throws ServiceException {
      // The instance URL comes from the operation's own record, while sys_id comes from the row
      // being handled.
      String instanceUrl = this.record.getValue("InstanceUrl");
      String sys_id;
      // With link fields in ALL mode, the id is read from "sys_id_value" instead of "sys_id".
      if (linkFieldsEnabled)
         sys_id = record.getValue(displayMode == ChoiceMode.ALL ? "sys_id_value" : "sys_id");
      else
         sys_id = record.getValue("sys_id");
      String table = toSystemName(sysIdField.getAttribute("other:internalname"), false);
      // Yields an empty string when the instance URL, sys_id or table name is missing.
      return (StringUtils.isNullOrEmpty(instanceUrl) || StringUtils.isNullOrEmpty(sys_id) || StringUtils.isNullOrEmpty(table)) ? "" :
         StringUtils.format(ITEM_URL_TEMPLATE, new String[] { instanceUrl, table, sys_id });

   }

   /**
    * Copies each source field's value to its mapped target name and leaves the source field in
    * place; an empty value becomes null only under PushEmptyValuesAsNull.
    */
   private void copyMappedFields(ChoiceRecord record, HashMap<String,String> columnMap) throws ServiceException {
      Enumeration columnNames = StringUtils.keys(columnMap);
      while (columnNames.hasMoreElements()) {
         String columnName = (String) columnNames.nextElement();
         String value = record.getValue(columnName);
         String newName = columnMap.get(columnName);
         if (StringUtils.isNullOrEmpty(value) && this.pushEmptyAsNull)
            value = null;
         record.setValue(newName, value);
      }
   }

   /**
    * Matches case-insensitively; null or any unlisted name gives None.
    */
   protected static ColumnType parseColumnType(String typeName) {
      if (typeName == null) return ColumnType.None;
      typeName = typeName.toLowerCase();
      if (typeName.equals("glide_duration")) return ColumnType.GLIDE_DURATION;
      if (typeName.equals("glide_time")) return ColumnType.GLIDE_TIME;
      if (typeName.equals("currency")) return ColumnType.CURRENCY;
      return ColumnType.None;
   }
}
