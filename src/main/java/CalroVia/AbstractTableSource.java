package CalroVia;

import java.util.ArrayList;

/**
 * Base for table sources. configure() reads the connection properties and prepare() builds the
 * query builder. sendRequest() casts this object to RecordHandler, so a subclass that uses it must
 * implement that interface or the cast throws ClassCastException.
 */
public class AbstractTableSource {

	// Properties
	public static final String INTERNAL_DATATYPE    = "other:internaldatatype";
	public static final String INTERNAL_NAME        = "other:internalname";
	public static final String PARENT_TABLE_ID       = "other:parenttableid";
	public static final String PARENT_SYS_ID         = "other:parentsysid";

	public static final String IS_GENERATED_TABLE   = "other:isGeneratedTable";
	public static final String IS_RESOURCE_ID       = "other:isResourceId";
	public static final String DOMAIN_ID            = "other:domainid";

	public static final String PROJECTION           = "other:projection";

	public static final String DISPLAY_VALUE_PATH   = "other:displayvaluepath";
	public static final String FILTERABLE           = "other:filterable";

	public static final String SERVER_TIMEOUT_ERROR = "ServerTimeOutError";
	public static final String ITEM_URL             = "ItemURL";
	public static final String ON_START             = "OnStart";
	public static final String ON_USE               = "OnUse";

	public static final String[] ERROR_PATHS        = {"/json/error/message", "/json/error/detail", "/json/error_description"};
	public static final String[] ERROR_PATH         = {"/json/error"};

	protected ChoiceRecord record = null;
	protected Connection2  connection   = null;
	protected DataConnection serviceConnection = null;
	protected QueryObject query = null;
	protected TableApiQueryBuilder  builder = null;
	protected SqlStatement  statement;
	protected QueryStats  queryStats;
	
	protected ChoiceMode displayMode;
	protected String     displayValueColumnName;
	protected boolean    useDisplayTableNames;
	protected boolean    useDisplayColumnNames;
	protected boolean    excludeReferenceLink;
	protected boolean    linkFieldsEnabled;
	protected boolean    validateUpdates;
	
	protected int pageSize;
	protected String showDescriptions;

	protected boolean includeDatabaseViews;
	protected ArrayList<ChoiceRecord> rows = new ArrayList<ChoiceRecord>();

	private boolean      enforceColumnValues;
	private ArrayList<ColumnBinding> columnBindings;


	protected void configure(DataConnection p_connection) throws ServiceException
	{
		// The base class init
		this.serviceConnection = p_connection;

		// Both objects come from properties of the service connection. If the "connection"
		// property is absent, the property reads below throw NullPointerException. A missing query
		// is only rejected in prepare().
		this.connection = (Connection2) serviceConnection.getProperty("connection");
		this.query = (QueryObject) serviceConnection.getProperty("query");

		this.record  = serviceConnection.newRecord();
		StringUtils.copyFields(serviceConnection.getInput(), record, false);
		StringUtils.setErrorFields(record, ERROR_PATHS, ERROR_PATH);

		ServiceNowConnectionSetup.configureConnection(serviceConnection, record);

		// An absent DisplayValue becomes "FALSE", which gives ChoiceMode.FALSE. An unrecognised
		// value gives NONE.
		this.displayMode = parseDisplayMode(StringUtils.valueOrDefault(connection.getProperty("DisplayValue"), "FALSE"));
		displayValueColumnName = StringUtils.valueOrDefault(connection.getProperty("DisplayValueColumnName"), "{0}_display_value");
		this.excludeReferenceLink = StringUtils.toBoolean(connection.getProperty("ExcludeReferenceLink"), false);
		// This is always the inverse of ExcludeReferenceLink.
		this.linkFieldsEnabled = !this.excludeReferenceLink;
		// ValidateUpdates defaults to true. With it on, writeRows() compares every bound column of
		// an UPDATE against the returned row.
		this.validateUpdates = StringUtils.toBoolean(connection.getProperty("ValidateUpdates"), true);
		this.useDisplayTableNames = StringUtils.toBoolean(connection.getProperty("UseDisplayTableNames"), false);
		this.useDisplayColumnNames = StringUtils.toBoolean(connection.getProperty("UseDisplayColumnNames"), false);
		this.enforceColumnValues = StringUtils.toBoolean(connection.getProperty("EnforceColumnValues"), false);
		// The default is 5000 rows. calculatePageSize() lowers this to 2500 for joins and stores
		// the result back into this field.
		this.pageSize = connection.getInt("PageSize", 5000);
		this.showDescriptions = StringUtils.valueOrDefault(connection.getProperty("ShowDescriptions"), "NONE");
		this.includeDatabaseViews = connection.getBoolean("IncludeDatabaseViews", false);

	}

	/**
	 * configures the connection and prepares the sql builder for the query
	 * @param p_connection the connection to use
	 * @param p_type the expected query type
	 * @throws ServiceException
	 */
	protected void prepare(DataConnection p_connection, QueryType p_type) throws ServiceException {

		//configure the connection
		this.configure(p_connection);

		//make sure there is a query
		if(query == null) {
			throw ErrorFactory.statementError("The SQL statement must not be empty.");
		}
	
		// The query type must match exactly. A query of any other type is rejected, and its text
		// is quoted in the error.
		if(query.getType() != p_type) {
			throw ErrorFactory.statementError("The SQL statement '{0}' is not supported.", query.getText());
		}

		this.statement  = query.getStatement();
		this.queryStats = ConnectionHelper.getQueryStats(serviceConnection, statement.getSource());
		// Joined columns must be in queryStats before the builder is constructed from them.
		if (JoinChecker.check(statement)) ConnectionHelper.addJoinedColumns(serviceConnection, (JoinQuery) statement, queryStats);
		this.builder = new TableApiQueryBuilder(statement, queryStats);
		builder.setTableName(statement.getSource());
		// This must run after the builder exists, because calculatePageSize() asks the builder
		// whether a join is enabled.
		builder.setPageSize(calculatePageSize());
		// The limit is the first count of the statement's result set, or 0 when there is none.
		builder.setLimit(countRows(statement));
		// The offset resumes from the rows@next input. It is "0" on the first call.
		builder.setOffset(StringUtils.valueOrDefault(serviceConnection.getInputValue("rows@next"), "0"));
		builder.setNullAsEmpty(this.connection.getBoolean("PushEmptyValuesAsNull", false));
		builder.setNullAllowed(this.connection.getBoolean("ReplaceInvalidTypesWithNull", false));
		builder.setDateNullAllowed(this.connection.getBoolean("replaceinvaliddateswithnull", false));
		builder.setDisplayMode(displayMode);

	}
	
	//calculates the valid page size for the the current query and stores it
	
	protected int calculatePageSize(){
		
		//get the pagesize
		int activePageSize = pageSize;
		
		//check whether we are doing a join, in which case the page size is limited to 2500
		if( this.builder.isJoinEnabled() ){
			
			//limit the page size for joins
			activePageSize = Math.min(pageSize, 2500);
			
		}
		
		// This assigns and returns in one step, so the cap persists. For example, PageSize 5000
		// with a join stores and returns 2500, and initTokens() then steps by 2500.
		return this.pageSize = activePageSize;
		
	}

	/**
	 * registers the page tokens in the session, unless they already exist
	 * @param where the statement to count the rows of
	 * @param pagesize the upper bound for the tokens
	 * @throws ServiceException
	 */
	protected void initTokens(SqlStatement where, int pagesize) throws ServiceException {
			
		// Tokens are built only once per session. An existing list returns early, even when the
		// statement differs.
		Session session = ConnectionHelper.getSession(serviceConnection);
		TokenList list  = (TokenList) session.get("tokenlist");
		if(list != null) {
			return;
		}
	
		int limit = countRows(where);
		// A count of 0 means the row count is unknown, so the caller's bound stays.
		if(limit > 0) {
			pagesize = Math.min(limit, pagesize);
		}
	
		// The tokens are the multiples of this.pageSize strictly below the bound. With pageSize
		// 2500 and bound 10000 the list is "2500", "5000", "7500".
		int index = this.pageSize;
		list = new TokenList();
	
		while(index < pagesize) {
			list.add(StringUtils.intToString(index));
			index += this.pageSize;
		}
		session.put("tokenlist", list);

	}
	

	/**
	 * asks for the next page (rows@next, the offset the next call starts at) while the rows that matched go on past this page and the LIMIT is not reached
	 * @param p_total the number of rows that matched (X-Total-Count)
	 * @throws ServiceException
	 */
	protected void setNextPage(int p_total) throws ServiceException {

		// The next offset is the previous offset plus the effective limit. For example, rows@next
		// 5000 plus limit 5000 gives 10000.
		int next = StringUtils.toInt(serviceConnection.getInputValue("rows@next"), 0) + builder.getEffectiveLimit();
		// The builder's offset advances even when no next page is reported.
		builder.setOffset(StringUtils.intToString(next));
		// rows@next is output only while rows remain and the limit is positive. Leaving it unset
		// ends paging. For example, an offset of 10000 against a total of 10000 stops.
		if(next < p_total && builder.getEffectiveLimit() > 0) {
			serviceConnection.setOutputValue("rows@next", StringUtils.intToString(next));
		}

	}

	/**
	 * sends one request of a procedure (its url, the HTTP method and the body, or null) and hands each row of the response to handle()
	 * @throws ServiceException
	 */
	protected void sendRequest(String p_url, String p_requestType, String p_postData) throws ServiceException {

		record.setValue("url", p_url);
		record.setValue("requesttype", p_requestType);
		// The record is reused across requests. postdata is cleared so that a bodiless request
		// does not resend an earlier body.
		if(p_postData != null) {
			record.setValue("postdata", p_postData);
		} else {
			record.clearValues("postdata");
		}
		// Response rows are read from the /json/result array.
		record.setValue("repeatelementxpath", "/json/result");
		new RetryingRequest(serviceConnection, record, (RecordHandler) this).execute();

	}

	/**
	 * returns the first row count of the statement's result set
	 * @param p_sqlStmt the statement
	 * @return the row count or 0
	 */
	protected static int countRows(SqlStatement p_sqlStmt) {
		
		int totalCount = 0;
		
		QueryResultSet qrsRS = null;
		
		// Only SelectStatement and JoinQuery carry a result set. Any other statement counts as 0.
		if( p_sqlStmt instanceof SelectStatement ){
			
			qrsRS = ((SelectStatement) p_sqlStmt).getResultSet();
			
		}else if( p_sqlStmt instanceof JoinQuery ){
			
			qrsRS = ((JoinQuery) p_sqlStmt).getResultSet();
			
		}
		
		if( qrsRS != null ){
			try{
				
				// Any failure here leaves the count at 0, including an empty counts list.
				totalCount = qrsRS.getCounts().get(0);
				
			}catch(Exception exc){
				//ignore, the count stays 0
			}
			
		}

		return totalCount;
		
	}

	/**
	 * 
	 * @param p_value the display value setting
	 * @return the display mode
	 */
	public static ChoiceMode parseDisplayMode(String p_value) {
		
		// Null and empty map to NONE, as unrecognised text does. configure() passes "FALSE" when
		// the property is absent, so that case gives FALSE instead.
		if( StringUtils.isNullOrEmpty(p_value) ){
			return ChoiceMode.NONE;
		}
		
		switch(StringUtils.normalize(p_value)) {
			case "true"  :
				return ChoiceMode.TRUE;
			case "false" :
				return ChoiceMode.FALSE;
			case "all"   :
				return ChoiceMode.ALL;
			default      :
				return ChoiceMode.NONE;
		}
	}

	/**
	 * converts the value to the format of the column
	 * @param p_value the value
	 * @param p_column the column
	 * @return the converted value
	 * @throws ServiceException
	 */
	protected static String convertValue( String p_value, ColumnInfo p_column ) throws ServiceException {
		
		String value = p_value;
		
		// The boolean check comes first, and any value not read as true becomes "false". The
		// glide_time and glide_duration checks come before TIMESTAMP and DATE, so those internal
		// types keep their own format whatever their JDBC type.
		if(p_column.getDataType() == java.sql.Types.BOOLEAN){
			
			value = StringUtils.toBoolean(value, false)?"true":"false";
			
		}else if( StringUtils.equals(p_column.getAttribute(INTERNAL_DATATYPE), "glide_time") ) {
			
			value = DateFormatter.parse(value, true, false).format("HH:mm:ss");
			
		}else if( StringUtils.equals(p_column.getAttribute(INTERNAL_DATATYPE), "glide_duration") ) {
			
			// The duration is parsed as a long and applied to a formatter that starts at
			// 1970-01-01 00:00:00.
			DateFormatter dateFormatter = DateFormatter.parse("1970-01-01 00:00:00", true);
			
			dateFormatter.setTime(StringUtils.parseLong(value));
			
			value = dateFormatter.format("yyyy-MM-dd HH:mm:ss");
			
		}else if(p_column.getDataType() == java.sql.Types.TIMESTAMP){
			
			value = DateFormatter.parse(value, true, false).format("yyyy-MM-dd HH:mm:ss");
			
		} else if(p_column.getDataType() == java.sql.Types.DATE)  {
			
			value = DateFormatter.parse(value, true, false).format("yyyy-MM-dd");
			
		}
		
		return value;
		
	}
	
	/**
	 * removes and adds the sys_ prefix to the names of system tables
	 * 
	 * @param p_name the names of the table to check
	 * @param p_local whether the name is local e.g. database style naming
	 * @return the name
	 */
	public static String toSystemName(String p_name, boolean p_local){
		
		//check whether we have nothing
		if( p_name == null){
			return null;
		}
		
		//check whether this name is an internal Servicenow name and the local flag is on
		if( p_local && p_name.startsWith("sys_") ){
			// "sys_" is 4 characters long. For example, sys_user becomes system_user.
			return "system_" + p_name.substring(4);
		}
		
		if( !p_local && p_name.startsWith("system_") ){
			// "system_" is 7 characters long. For example, system_user becomes sys_user, which
			// reverses the local direction.
			return "sys_" + p_name.substring(7);
		}
		
		//return the raw name
		return p_name;
		
	}
	
	/**
	 * indicates whether the supplied name is one of the hidden sysHelpers
	 * @param p_name the name of the view to test
	 * @return whether it is a sysHelper view
	 */
	public static boolean isSystemView(String p_name){
		
		//check for the builtin names
		if( StringUtils.contains(new String[]{
				"v_cluster_nodes",
				"v_expression_cache",
				"v_file_load_order",
				"v_iostats",
				"v_metadata_delete_order",
				"v_metadata_descendant",
				"v_metadata_parent",
				"v_mysql_proclist",
				"v_mysql_status",
				"v_mysql_variables",
				"v_private_cache",
				"v_shared_cache",
				"v_sql_debug"	
		}, p_name, true) ){
			//return true to break
			return true;
		}
		
		//check whether the name contains a $ from the third character on e.g. v_account$ or v_account$log
		if( p_name.indexOf('$') >= 2 ){
			//return true to break
			return true;
		}
		
		//return the default
		return false;
		
	}
	
	/**
	 * indicates whether a table is left out of the table list: a hidden sysHelper view, or a table
	 * the Tables connection property (a comma-separated list of names) does not name
	 * @param p_name the internal name of the table
	 * @return whether the table is left out
	 */
	protected boolean isExcluded(String p_name) {
		
		if( isSystemView(p_name) ){
			return true;
		}
		
		String tables = connection.getProperty("Tables");
		// A blank Tables property excludes only system views.
		if( StringUtils.isBlank(tables) ){
			return false;
		}
		
		for(String table : StringUtils.split(tables, ",")) {
			// Entries are trimmed and compared case-insensitively with both the name and its sys_
			// form. So "sys_user" in the list admits "system_user".
			if( StringUtils.equalsIgnoreCase(table.trim(), p_name) || StringUtils.equalsIgnoreCase(table.trim(), toSystemName(p_name, false)) ){
				return false;
			}
		}
		
		// A table that the list does not name is excluded.
		return true;
		
	}

	/**
	 * resolves the internal name of the table from the display name 
	 * @param tableName the name of the table to resolve
	 * @param toUser whether to resolve to user
	 * @return the table name mapped
	 * @throws ServiceException
	 */
	public String resolveName(String tableName, boolean toUser) throws ServiceException {
	
		//check whether the name is null
		if(tableName == null) {
			//return nothing
			return null;
		}
	
		//check whether we are using display names
		if(toUser == true && useDisplayTableNames == true) {
			
			// Any exception while listing tables returns the name unchanged. If no table has that
			// internal name, the name is also returned unchanged.
			try{
				//search for the table name in the list of displayTable names
				for(TableRecord tmpTable : connection.getTables(null, null, null)) {
					//check whether the record name equals to the one we are resolving
					if( StringUtils.equals(tableName, tmpTable.getAttribute(AbstractTableSource.INTERNAL_NAME)) ) {
						return tmpTable.getName();
					}
				}
			}catch(Exception p_exception){
				//return whatever we were give 
				return tableName;
			}

			return tableName;
			
		}else if(toUser == false) {
			
			//get the internal name of the metadata record
			String internalName = ConnectionHelper.findRecord(this.connection, tableName, true).getAttribute(AbstractTableSource.INTERNAL_NAME);
			
			//check whether the record has an internal name, if so use that instead
			if( !StringUtils.isNullOrEmpty(internalName) ){
				// Without an internal name, the given name is kept and only its system_ prefix is
				// converted.
				tableName = internalName;
			}
			
			//make sure we can convert the name
			return toSystemName(tableName, false);
			
		}
	
		//return whatever we were given
		return tableName;
		
	}

	/**
	 * 
	 * @param p_jdbcType the jdbc type
	 * @return whether the type is numeric
	 */
	private boolean isNumericType(int p_jdbcType) {
		
		return  p_jdbcType == java.sql.Types.BIGINT || 
				p_jdbcType == java.sql.Types.DECIMAL || 
				p_jdbcType == java.sql.Types.DOUBLE || 
				p_jdbcType == java.sql.Types.FLOAT || 
				p_jdbcType == java.sql.Types.INTEGER || 
				p_jdbcType == java.sql.Types.SMALLINT || 
				p_jdbcType == java.sql.Types.TINYINT;
				
	}
	
	/**
	 * 
	 * @param p_mode the display mode
	 * @return the text of the mode
	 */
	protected static String toText(ChoiceMode p_mode) {
		
		// NONE maps to "false", so parseDisplayMode() of this text does not give NONE back.
		if(p_mode == ChoiceMode.TRUE) {
			return "true";
		}
		
		if(p_mode == ChoiceMode.ALL) {
			return "all";
		}
		
		return "false";
		
	}

	/**
	 * 
	 * @param p_tableName the name of the table
	 * @return json
	 * @throws ServiceException
	 */
	protected String buildJson(String p_tableName) throws ServiceException {
		
		// This local builder hides the builder field. The bindings are rebuilt on every call, and
		// writeRows() validates against the bindings of the last call.
		JsonBuilder builder = new JsonBuilder();
		
		//reinit the column bidings
		this.columnBindings = new ArrayList<ColumnBinding>();
	
		// Columns come from the current query, while column info comes from p_tableName. Hidden
		// columns, columns with NULL handling, and sys_id are left out of the JSON and the
		// bindings.
		ColumnList<ColumnReference> columns = query.getStatement().getColumns();
		
		QueryStats stats = ConnectionHelper.getQueryStats(this.serviceConnection, p_tableName);
	
		//all var checker
		ChoiceValidator checker = null;
		//check whether we should enforeColumnValue; that is check whether we should match against values in the database
		if( this.enforceColumnValues == true){
			//create a new choice validator instance
			checker = new ChoiceValidator( this.serviceConnection, this.resolveName(p_tableName, false) );
			//load the choices
			checker.loadChoices();
		}
		
		//loop through all the columns and build json
		for(ColumnReference ref : columns) {
			//get the column info
			ColumnInfo column = stats.getColumnInfo(ref.getName());
			//get the column type
			ColumnType type  = ref.getValue().evaluateResult();
			//get the name
			String name = StringUtils.isNullOrEmpty(column.getAttribute(AbstractTableSource.INTERNAL_NAME))?column.getName():column.getAttribute(AbstractTableSource.INTERNAL_NAME);
			//get the null handling strategy
			NullHandling nullHandling = type.getNullHandling();
	
			//check that the column is not hidden
			if( !column.isHidden() && (nullHandling != NullHandling.NULL) && !StringUtils.equals(name, "sys_id") ){
				
				//build the column spec from the default value
				ColumnSpec spec = this.buildColumn(column, type.getDefaultValue(""));
				
				//check whether the checked was supplied and the request should be validated
				if( checker != null ){
					
					//validate the value for the provided name [ name, value]
					checker.validateChoice( column.getName(), spec.name, spec.value);
					
				}
				
				//register the binding of the value and the column
				this.columnBindings.add( new ColumnBinding( spec.value, column) );
				//add the json
				builder.put("/json/" + spec.name, spec.value, spec.type);
	
			}
	
		}
	
		return builder.toString();
		
	}
	
	/**
	 * resolves the column type and value and returns the final value
	 * 
	 * @param p_column the column
	 * @param p_value the value
	 * @return the column spec
	 * @throws ServiceException
	 */
	protected ColumnSpec buildColumn(ColumnInfo p_column, String p_value) throws ServiceException {

		//Check the aggregate type for the column. We will use this for all casting scenarios
		int aggregateType = ConnectionHelper.aggregateCode(StringUtils.isNullOrEmpty(p_column.getAttribute("other:aggregate"))?NumberUtils.toTypeName(p_column.getDataType()):"aggregate", AggregateType.NONE);
		
		//get the internal datatype
		String internalType = p_column.getAttribute(AbstractTableSource.INTERNAL_DATATYPE);
		//check whether the type is time
		if( StringUtils.equals(internalType, "glide_time") || StringUtils.equals(internalType, "glide_duration") ){
			//set the aggregate type to none
			aggregateType = AggregateType.NONE;
		}
		
		//get the column name
		String columnName = StringUtils.isNullOrEmpty(p_column.getAttribute(AbstractTableSource.INTERNAL_NAME)) ? p_column.getName() : p_column.getAttribute(AbstractTableSource.INTERNAL_NAME);
		//check whether the xpath is not empty
		if( !StringUtils.isNullOrEmpty(p_column.getAttribute("other:xpath" ))){
			//set the correct column name
			columnName = p_column.getAttribute("other:xpath");
		}
		
		//unifixed column name
		columnName = columnName.toLowerCase();

		//check whether the column is a numeric type
		if( this.isNumericType( p_column.getDataType() ) ){
			//test the numeric type
			StringUtils.checkRange(p_value, Double.MIN_VALUE);
		}
		
		//convert the value
		String value = convertValue(p_value, p_column);
		
		//build the column name, aggregate type and value
		return new ColumnSpec(columnName, aggregateType, value);
		
	}
	

	/**
	 * writes the affected rows and the row values to the connection
	 * @throws ServiceException
	 */
	public void writeRows() throws ServiceException {
		
		// DELETE always reports 1 affected row. Other types report the number of collected rows.
		int totalAffectedRows = (this.query.getType() == QueryType.DELETE?1:rows.size());
		this.serviceConnection.setOutputValue("@affectedrows", StringUtils.intToString(totalAffectedRows));

		//commit the metadata
		this.serviceConnection.commit();
		
		//the number of inserted and or updated rows
		for(ChoiceRecord row : rows) {
	
			// Validation runs only for UPDATE with ValidateUpdates on. Every bound value must
			// equal the value the row returned.
			if(query.getType() == QueryType.UPDATE && this.validateUpdates == true) {
	
				//get the result columns
				for(ColumnBinding binding : this.columnBindings) {
	
					ColumnInfo sqlColumn   = binding.getColumn();
					// The binding's "name" holds the value that was sent, not a column name.
					String value = binding.getName();
					
					String jsonPath = StringUtils.valueOrDefault(sqlColumn.getAttribute(AbstractTableSource.INTERNAL_NAME), sqlColumn.getName());
					String sent = null;
					
					// The returned value is looked up by the internal name first, then by the name
					// plus "_value". If neither occurs exactly once, the compared value stays
					// null.
					if(row.countValues(jsonPath) == 1) {
	
						sent = row.getValue(jsonPath);
	
					}else if(row.countValues(jsonPath + "_value") == 1) {
	
						sent = row.getValue(jsonPath + "_value");
	
					}

					// TIME values are reformatted to HH:mm:ss before comparing, to match what
					// convertValue() sent.
					if(sqlColumn.getDataType() == java.sql.Types.TIME){
						sent = DateFormatter.parseTime(sent).format("HH:mm:ss");
					}
	
					// The first mismatch throws and stops the loop. Rows committed before it stay
					// in the output.
					if(!StringUtils.equals(sent, value)) {
	
						//validate whether columns match
						throw ErrorFactory.updateError("Some of your columns were not updated! The specified columns may be read-only or restricted due to access policies!");
	
					}
	
				}
	
			}
	
			this.serviceConnection.getOutput().setEntries(row.getAllEntries());
	
			// Each row is committed separately after the affected-row count.
			this.serviceConnection.commit();
	
		}
	
	}
	
	/**
	 * mapping for the column type and value
	 *
	 */
	static public class ColumnSpec {
		/**
		 * type holds the aggregate code from buildColumn(), not a JDBC type.
		 */
		public final String name;
		public final int type;
		public final String value;
		public ColumnSpec(String n, int t, String v) {
			this.name = n;
			this.type = t;
			this.value = v;
		}
	}
	
	/**
	 * mapping for the column name and the value
	 * 
	 */
	class ColumnBinding {
		
		/**
		 * name holds the bound value, not the column name.
		 */
		private String     name;
		private ColumnInfo column;
		
		public ColumnBinding(String p_value, ColumnInfo p_column){
			this.name = p_value;
			this.column = p_column;
		}
		
		public String getName(){
			return this.name;
		}
		
		public ColumnInfo getColumn(){
			return this.column;
		}
	
	}

}
