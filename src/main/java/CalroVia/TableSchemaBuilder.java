/*
 * Produces a JSON Schema for one ServiceNow table by running two rounds of paged REST queries
 * through the service connection. The first round loads the sys_db_object rows into tablesByName,
 * which lets collectTableHierarchy follow super_class links from the requested table up through
 * its ancestors. The second round fetches the sys_dictionary rows for those tables and turns each
 * field into a schema property. Rows arrive in handle as callbacks from executeQueryWithFlags, and
 * currentCall tells handle which round is running, so it must be set before each fetchPages call.
 */
package CalroVia;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

public class TableSchemaBuilder extends AbstractTableSource implements RecordHandler, AuthConfigurer {
	private static final String DICTIONARY_PATH = "/api/now/v1/table/sys_dictionary?";
	private static final String DB_OBJECT_PATH = "/api/now/v1/table/sys_db_object?&sysparm_fields=sys_id,name,super_class";
	private String currentCall = "";
	private String tableName = "";
	private JsonBuilder schema;
	/**
	 * Rebuilt by createTypeMappings on every execute; keys are lower-case internal type names.
	 */
	private HashMap<String, String> typeMappings = new HashMap<>();
	/**
	 * Keyed by table name as returned by the service. It is never cleared, so rows from an earlier
	 * execute on the same instance remain.
	 */
	private Hashtable<String, ChoiceRecord> tablesByName = new Hashtable<>();

	@Override
	public void execute(DataConnection context) throws ServiceException {
		configure(context);
		// Lower-cased for the query and the hierarchy lookup, while the title and description
		// below use the input as given.
		this.tableName = StringUtils.toLower(serviceConnection.getInputValue("TableName"));
		if (StringUtils.isNullOrEmpty(this.tableName)) {
			throw ErrorFactory.sqlError("The following inputs are required: {0}", "TableName.");
		} else {
			this.typeMappings = createTypeMappings();
			// Keeps the part of BaseUrl before "/api/now/v1/table/", e.g.
			// "host/api/now/v1/table/incident" gives "host". Without that marker, indexOf returns
			// -1 and substring throws StringIndexOutOfBoundsException.
			String instanceUrl = record.getValue("BaseUrl").substring(0, record.getValue("BaseUrl").indexOf("/api/now/v1/table/"));
			String tablesUrl = instanceUrl + "/api/now/v1/table/sys_db_object?&sysparm_fields=sys_id,name,super_class";
			// The default query names only the requested table; it is rebuilt below when the table
			// has ancestors.
			String columnsUrl = instanceUrl
					+ "/api/now/v1/table/sys_dictionary?sysparm_query=nameIN" + this.tableName + "&sysparm_fields=name,sys_id,internal_type,element,reference,max_length";
			this.currentCall = "tablesCall";
			// Must finish before collectTableHierarchy, which reads the tablesByName entries this
			// round fills.
			this.fetchPages(tablesUrl);
			ArrayList tableNames = new ArrayList();
			// The list starts with the requested table and continues with each ancestor in turn,
			// e.g. [child, parent, grandparent]. A name missing from tablesByName throws here,
			// before any schema is built.
			this.collectTableHierarchy(this.tableName, tableNames);
			if (tableNames.size() > 1) {
				// The lower-cased names are handed to SchemaTableLoader.joinTableNames to form the
				// nameIN value, so fields inherited from parent tables are fetched too.
				String joinedNames = SchemaTableLoader.joinTableNames(tableNames);
				columnsUrl = instanceUrl + "/api/now/v1/table/sys_dictionary?sysparm_query=nameIN" + joinedNames
						+ "&sysparm_fields=name,sys_id,internal_type,element,reference,max_length";
			}

			this.schema = new JsonBuilder();
			// Auto-create is on before the puts below, which write to nested paths such as
			// /json/properties/<element>/type.
			this.schema.setAutoCreate(true);
			this.schema.put("/json/$schema", "http://json-schema.org/draft-07/schema#", AggregateType.STRING);
			this.schema.put("/json/type", "object", AggregateType.STRING);
			this.schema.put("/json/title", serviceConnection.getInputValue("TableName"), AggregateType.STRING);
			this.schema.put("/json/description", "ServiceNow " + serviceConnection.getInputValue("TableName") + " table schema", AggregateType.STRING);
			// Switching currentCall here routes the next round's rows to storeColumn instead of
			// storeTable.
			this.currentCall = "columnsCall";
			this.fetchPages(columnsUrl);
			// The outputs are set and committed only after both rounds; an exception from either
			// fetch propagates and leaves them unset.
			serviceConnection.setOutputValue("JSONSchema", this.schema.toString());
			serviceConnection.setOutputValue("Success", "true");
			serviceConnection.commit();
		}
	}

	// Requests the URL page by page until the offset reaches the record count the service reports.
	private void fetchPages(String url) throws ServiceException {
		// Resets the inherited page size to 10000 each time; the same value is the step added to
		// the offset.
		pageSize = 10000;
		UrlBuilder pageUrl = new UrlBuilder(url);
		pageUrl.setEncoded(false);
		int offset = 0;
		pageUrl.addParam("sysparm_limit", StringUtils.valueOf(pageSize));
		ServiceRequest request;

		do {
			// The request options are written into the inherited record before every page, so each
			// query carries the current offset in its URL.
			record.setValue("url", pageUrl.toString());
			record.setValue("repeatelementxpath", "/json/result");
			record.setValue("requesttype", "get");
			record.setValue("metadatacall", "true");
			request = new ServiceRequest(serviceConnection);
			serviceConnection.executeQueryWithFlags(request, record, this);
			if (!pageUrl.hasParam("sysparm_limit")) {
				pageUrl.addParam("sysparm_limit", StringUtils.valueOf(pageSize));
			}

			// With 25000 records, pages start at 0, 10000 and 20000, and after the third page the
			// offset of 30000 ends the loop. The count comes from the latest request, and one
			// request is always made, even when the count is 0.
			offset += pageSize;
			if (pageUrl.hasParam("sysparm_offset")) {
				pageUrl.setParam("sysparm_offset", StringUtils.valueOf(offset));
			} else {
				pageUrl.addParam("sysparm_offset", StringUtils.valueOf(offset));
			}
		} while (offset < request.getRecordCount());

	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public void handle(ChoiceRecord record) throws ServiceException {
		// the record is the context's output row: keep a copy, and leave the row empty
		MapRecord copy = new MapRecord();
		copy.copyFrom(record);
		record = copy;
		serviceConnection.getOutput().copyFrom(null);
		// The round name is compared ignoring case: "tablesCall" rows go to storeTable, and any
		// other value treats the row as a column definition.
		if (StringUtils.equalsIgnoreCase(this.currentCall, "tablesCall")) {
			this.storeTable(record);
		} else {
			this.storeColumn(record);
		}

	}

	private void storeTable(ChoiceRecord record) throws ServiceException {
		// Rows without a name are skipped, and a repeated name replaces the earlier row.
		if (!StringUtils.isNullOrEmpty(record.getValue("name"))) {
			this.tablesByName.put(record.getValue("name"), record);
		}

	}

	private void storeColumn(ChoiceRecord record) throws ServiceException {
		String element = record.getValue("element");
		String internalType = record.getValue("internal_type_value");
		String reference = record.getValue("reference_value");
		record.getValue("max_length");
		// Rows without an element name add nothing to the schema.
		if (!StringUtils.isNullOrEmpty(element)) {
			String propertyPath = "/json/properties/" + element;
			// An internal type of glide_date_time resolves to datetime, which yields type "string"
			// with format "date-time". An internal type of integer yields type "integer" and no
			// format.
			String sqlType = this.resolveInternalType(internalType);
			this.schema.put(propertyPath + "/type", this.mapJsonType(sqlType), AggregateType.STRING);
			String format = this.mapJsonFormat(sqlType);
			if (!StringUtils.isNullOrEmpty(format)) {
				this.schema.put(propertyPath + "/format", format, AggregateType.STRING);
			}

			// A field with a reference also gets a sibling "<element>_link" property typed as a
			// string.
			if (!StringUtils.isNullOrEmpty(reference)) {
				String linkPath = "/json/properties/" + element + "_link";
				this.schema.put(linkPath + "/type", "string", AggregateType.STRING);
			}

		}
	}

	/**
	 * Empty or unmapped types fall back to "string", e.g. "journal" has no entry and becomes
	 * "string".
	 */
	private String resolveInternalType(String internalType) {
		if (StringUtils.isNullOrEmpty(internalType)) {
			return "string";
		} else {
			String mapped = this.typeMappings.get(StringUtils.toLower(internalType));
			return mapped != null ? mapped : "string";
		}
	}

	/**
	 * Ignoring case, integer and bigint become "integer", float, double and decimal become
	 * "number", and boolean stays "boolean". Everything else, including the date and time types,
	 * becomes "string".
	 */
	private String mapJsonType(String sqlType) {
		if (StringUtils.isNullOrEmpty(sqlType)) {
			return "string";
		} else if (!StringUtils.equalsIgnoreCase(sqlType, "integer") && !StringUtils.equalsIgnoreCase(sqlType, "bigint")) {
			if (!StringUtils.equalsIgnoreCase(sqlType, "float") && !StringUtils.equalsIgnoreCase(sqlType, "double") && !StringUtils.equalsIgnoreCase(sqlType, "decimal")) {
				return StringUtils.equalsIgnoreCase(sqlType, "boolean") ? "boolean" : "string";
			} else {
				return "number";
			}
		} else {
			return "integer";
		}
	}

	/**
	 * Only datetime, date and time get a format; the empty result for other types tells
	 * storeColumn to write none.
	 */
	private String mapJsonFormat(String sqlType) {
		if (StringUtils.equalsIgnoreCase(sqlType, "datetime")) {
			return "date-time";
		} else if (StringUtils.equalsIgnoreCase(sqlType, "date")) {
			return "date";
		} else {
			return StringUtils.equalsIgnoreCase(sqlType, "time") ? "time" : "";
		}
	}

	// Maps ServiceNow internal types to the type names used for the schema.
	private static HashMap<String, String> createTypeMappings() {
		HashMap mappings = new HashMap();
		mappings.put("integer", "integer");
		mappings.put("float", "float");
		mappings.put("double", "double");
		mappings.put("decimal", "decimal");
		// number, longint and glide_duration all map to bigint, so these fields end up as JSON
		// integers.
		mappings.put("number", "bigint");
		mappings.put("longint", "bigint");
		mappings.put("date", "date");
		mappings.put("glide_date", "date");
		mappings.put("glide_date_time", "datetime");
		mappings.put("calendar_date_time", "datetime");
		mappings.put("date_time", "datetime");
		mappings.put("due_date", "datetime");
		mappings.put("glide_time", "time");
		mappings.put("glide_duration", "bigint");
		mappings.put("price", "decimal");
		mappings.put("currency", "decimal");
		mappings.put("boolean", "boolean");
		mappings.put("percent_complete", "decimal");
		return mappings;
	}

	// Adds the table and, following super_class references, all of its parent tables.
	private void collectTableHierarchy(String name, ArrayList<String> tableNames) throws ServiceException {
		ChoiceRecord table = this.tablesByName.get(name);
		if (table == null) {
			// A missing name, whether the requested table or an ancestor reached through
			// super_class, aborts execute with an SQL error.
			throw ErrorFactory.sqlError("The following table was not found: {0}", name);
		}
		tableNames.add(StringUtils.toLower(table.getValue("name")));
		// The parent is found by scanning every stored table for a sys_id equal to
		// super_class_value, ignoring case; the first match is followed and the scan stops.
		String superClass = table.getValue("super_class_value");
		if (!StringUtils.isNullOrEmpty(superClass)) {
			Enumeration keys = this.tablesByName.keys();

			while (keys.hasMoreElements()) {
				ChoiceRecord candidate = this.tablesByName.get((String) keys.nextElement());
				if (StringUtils.equalsIgnoreCase(superClass, candidate.getValue("sys_id"))) {
					this.collectTableHierarchy(candidate.getValue("name"), tableNames);
					break;
				}
			}

		}
	}
}
