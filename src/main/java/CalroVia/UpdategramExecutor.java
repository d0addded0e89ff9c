package CalroVia;

import java.util.List;

/**
 *
 * Executor for the updategram functionality.
 *
 */
class UpdategramExecutor extends UpdategramBase {

	/**
	 * Prepares the XML source prior to execution.
	 * @throws Exception
	 */
	@Override
	protected void prepare() throws Exception {
		//nothing to prepare
	}

	/**
	 * Processes each row prior to insertion into the result set. In our case, we will not be editing/updating
	 * rowvalues.
	 * @param rows the rows to process
	 * @throws Exception
	 */
	@Override
	protected RowSet process(RowSet rows) throws Exception {

		//return the rows as they are meaning, do not alter them in any way for inserts/updates/deletes
		return rows;

	}

	/**
	 * Executes the statement on the server and returns the result
	 */
	@Override
	public RowSet execute() throws Exception {

		//prepare an executor
		SyncExecutor executor = null;

		//get the source
		SyncBlockSource source = request.getSource();

		//create a synch block parser, which uses the source
		SyncBlockParser parser  = new SyncBlockParser(source.getText());

		//create a new string builder
		StringBuilder syncErrors = new StringBuilder();

		//register the syncCounter. This is used to track the number of the sync block
		//executed within the query's lifecycle, and is used in error reporting and handling.
		int syncCounter = 1;

		//perform parsing
		SyncBlock[] syncs = parser.parse();

		//precheck - check whether we attempted to run multiple syncs, which was disabled
		if( syncs.length > 1 && !isMultipleSyncsEnabled() ){

			//throw an error since the client attempted to run multiple syncs with this disabled
			throw ExceptionFactory2.create(ErrorCategory.STMT, "Multiple sync blocks were detected but EnableMultipleSyncs was set to false.");

		}

		//register a global affected rows counter
		int totalAffectedRows = 0;

		//declare the value converted
		ValueConverter converter = this.connection.getConverter();

		//loop through each sync
		for( SyncBlock sync : syncs) {

			// A failing block is recorded rather than thrown, so later blocks still run. All
			// messages are thrown together after the loop.
			try {

				// A single-statement block runs through runQuery(). Larger blocks run through one
				// executor, whose counts are tallied after the try.
				if(sync.size() == 1) {
					//get the single statement of the block
					SyncStatement m = sync.get(0);

					//get the sql
					String lSQL = m.getSql(CommandContext.create(getContext().getSource()));

					//prepare a list in which we will keep the information
					List<SyncParameter> params = m.parameters;

					//clear the values
					this.params.clear();

					//loop through the param collection
					for(SyncParameter tmpParam : params ){

						//get a value and cast it properly
						int value  = NumberUtils.toSqlType(tmpParam.type);
						//convert the value to the data type
						Object convertedData = converter.convert((Object) tmpParam.value, value, 0);
						//add a param instance to the set
						this.params.add(new SqlParam(tmpParam.name, convertedData));

					}

					//execute the query
					RowSet rows = null;

					//try to execute the query
					try {

						//executes the inserted row
						rows = this.runQuery(lSQL, this.params);

						//check whether the total affected rows counter is larger than 0
						if( rows.getCount() > 0 ){

							//increment the counter with the total affected rows within this sync statement
							totalAffectedRows += rows.getCount();

						}

					} finally {

						//close the rows reader
						if( rows != null ){
							// The rows are closed even when the count check throws.
							rows.close();
						}

					}

				} else {

					//set the index crusor
					int cursor = 0;

					while( cursor < sync.size() ){

						//parse the statement at the cursor
						QueryObject tmpQueryObj = QueryObject.parse(sync.get(cursor).getStatementText());

						// The executor is built from the block's first statement and reused for
						// the rest of that block.
						if( executor == null ){
							//build the executor
							executor = this.connection.createExecutor(tmpQueryObj.getStatement());
						}

						//get the list of params for this statement
						List<SyncParameter> params = sync.get(cursor).parameters;

						//clear the values
						this.params.clear();
						//loop through the param collection
						for(SyncParameter tmpParam : params ){
							//get a value and cast it properly
							int value  = NumberUtils.toSqlType(tmpParam.type);
							//convert the value to the data type
							Object convertedData = converter.convert((Object) tmpParam.value, value, 0);
							//add a param instance to the set
							this.params.add(new SqlParam(tmpParam.name, convertedData));
						}

						//add the at the index
						executor.execute(null, tmpQueryObj, this.params);

						cursor++;

					}

				}

			}catch( Exception exc ){
				//register the error and increment the count
				if( syncErrors.length() > 0 ){
					syncErrors.append(StringUtils.getProperty("line.separator", "\r\n"));
				}

				// Messages read as "Sync[n]: message", where n is 1-based.
				syncErrors.append( "Sync[" + syncCounter + "]: " + StringUtils.getMessage( exc ) );

			}

			//calculate the number of affected rows coming from the executor, in case it was invoked
			if( executor != null ){

				// Statements with an error add their message instead of their count. This tally
				// runs even when the block itself threw.
				int[] arrAffectedRows = executor.getUpdateCounts();

				//check whether counts exist
				if( arrAffectedRows != null ){

					//loop through the items of the array
					for(int i = 0; i < arrAffectedRows.length; i++){

						//try to get an error
						Exception currentError = executor.getError( i );

						//check whether the current error exist
						if( currentError == null ){

							//treat the record as positive, update the count
							totalAffectedRows += arrAffectedRows[i];

						}else{

							//append a separator when errors were already registered
							if( syncErrors.length() > 0 ){
								syncErrors.append(StringUtils.getProperty("line.separator", "\r\n"));
							}

							syncErrors.append( "Sync[" + syncCounter + "]: " + StringUtils.getMessage( currentError ) );

						}

					}

				}

			}

			//reset the executor so its counts are tallied for this block only
			executor = null;

			//update the sync counter
			syncCounter++;

		}

		//check whether the error message contains at least one character, and throw an exception
		if(  syncErrors.length() > 0 ) {

			//throw an error since there was a problem reading the updategram, parsing or error during execution
			throw ExceptionFactory2.create(ErrorCategory.STMT, "Updategrams error: {0}", syncErrors.toString());

		}

		// This is reached only without errors. The result carries only the total count.
		return new RowSetBuilder(this.connection, null).withCount(totalAffectedRows).build();

	}

	//helper for executing insert statements on the connected datasource

	private RowSet runQuery(String p_query, ParamList p_params) throws Exception {

		//set the opcode
		int opCode = 1;
		//prepare the query
		SqlExecutor executor = new SqlExecutor().prepare(connection, opCode, p_query);
		//execute and return the rows
		return executor.execute(p_params);

	}

	//returns whether multiple SyncBlocks are enabled. which is defined via the connection string

	private Boolean isMultipleSyncsEnabled() throws ServiceException {

		String propertyEnableMultipleSyncs = connection.getProperty("enablemultiplesyncs");
		// An absent or empty enablemultiplesyncs property allows multiple syncs. A value not read
		// as true disables them.
		boolean enableMultipleSyncs = true;
		if( propertyEnableMultipleSyncs != null && propertyEnableMultipleSyncs.length() > 0 ){
			enableMultipleSyncs = StringUtils.toBoolean(propertyEnableMultipleSyncs, false);
		}

		return enableMultipleSyncs;

	}

}
