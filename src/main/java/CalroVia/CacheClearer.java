package CalroVia;

/**
 * Clears the cache of table definitions, procedure definitions and
 * procedure parameter definitions.
 *
 */
final class CacheClearer implements AuthConfigurer {
  //
  // Private properties.
  //

	private Connection2 connection;
	private Logger2 logger;

  /**
   * Gets the metadata definition of the operation.
   *
   * @return The metadata definition of the operation.
   */

	@Override
	public String getName() {
    return null;
  }

  /**
   * Runs the operation.
   *
   * @param requestContext The request execution context.
   * @exception ServiceException Exception.
   */

	@Override
	public void execute(DataConnection requestContext)
			throws ServiceException
    {
    // Read the labels.

    String cacheType = requestContext.getInputValue("CacheType");

    // Get the connection and the session.

    connection = (Connection2)requestContext.getProperty("connection");
    logger = connection.getLogger();
    QueryExecutor dbSession;

    // Only a failure to get the session is raised to the caller. Drop and delete failures below
    // are logged and never thrown.
    try {
      dbSession = connection.getSession(false);
    } catch (Exception e) {
      throw ExceptionFactory2.create(e, ErrorCategory.METADATA);
    }

    // Clear the cache tables.

    if (StringUtils.equalsIgnoreCase("ALL", cacheType) || StringUtils.isNullOrEmpty(cacheType)) {
      // Drop the tables.

      dropTable(dbSession, "sys_tables");
      // This branch also runs when CacheType is null or empty, so a request without a type clears
      // all four cache tables. An unrecognised type clears nothing.
      dropTable(dbSession, "sys_sps");
      dropTable(dbSession, "sys_tablecolumns");
      dropTable(dbSession, "sys_spparams");
    } else if (StringUtils.equalsIgnoreCase("TABLES", cacheType)) {
      // Drop the table.

      dropTable(dbSession, "sys_tables");
    } else if (StringUtils.equalsIgnoreCase("PROCEDURES", cacheType)) {
      // Drop the table.

      dropTable(dbSession, "sys_sps");
    } else if (StringUtils.equalsIgnoreCase("TABLECOLUMNS", cacheType)) {
      // Delete the entries.

      String name = requestContext.getInputValue("Name");

      // With no Name, the whole column cache is dropped instead of deleting nothing.
      if (StringUtils.isNullOrEmpty(name)) {
        dropTable(dbSession, "sys_tablecolumns");
      } else {
        // Only rows whose TableName equals the given name are removed. The name is bound as
        // parameter p1, not spliced into the SQL.
        deleteRows(dbSession, "sys_tablecolumns", "TableName", name);
      }
    } else if (StringUtils.equalsIgnoreCase("PROCEDUREPARAMETERS", cacheType)) {
      // Delete the entries.

      String name = requestContext.getInputValue("Name");

      if (StringUtils.isNullOrEmpty(name)) {
        dropTable(dbSession, "sys_spparams");
      } else {
        deleteRows(dbSession, "sys_spparams", "ProcedureName", name);
      }
    }
  }

	/**
	 * Returns false both when the lookup throws and when it finds no columns, so callers skip the
	 * table without logging.
	 */
	private boolean tableExists(QueryExecutor dbSession, String tableName) {
		boolean exists = false;

		try {
			// Lookup the table.

			ColumnInfo[] columns = dbSession.getColumns((String) null, (String) null, tableName, (String) null);

			if ((columns != null) && (columns.length > 0)) {
				exists = true;
			}
		} catch (Exception e) {
			exists = false;
		}

		return exists;
	}

	/**
	 * Returns quietly when the table is absent. Success is logged at level 3 and failure at level
	 * 1, and nothing is thrown.
	 */
	private void deleteRows(QueryExecutor dbSession, String tableName, String columnName, String columnValue) {
		// Check if the table exists.

		if (!tableExists(dbSession, tableName)) {
      // Nothing to delete.

      return;
    }

    QueryResult queryResult = null;
    QueryOptions queryf = null;
    StringBuilder queryString = new StringBuilder();

    try {
      // Initialize.

      ParamList queryParams = new ParamList();

      // Build the SQL statement.

      queryString.append("DELETE FROM [").append(tableName).append("]");

      // Unless both column and value are non-empty, no WHERE clause is added and every row in the
      // table is deleted.
      if (!StringUtils.isNullOrEmpty(columnName) && !StringUtils.isNullOrEmpty(columnValue)) {
        queryString.append(" WHERE ");

        queryString.append("[").append(columnName).append("] = @p1");

        queryParams.add(new BoundParameter("p1", 12, columnValue));
      }

      // Create the queryf object.

      queryf = dbSession.prepare(
        new ErrorListener(
          SqlParser.parse(queryString.toString()),
          1
        )
      );

      queryResult = dbSession.execute(queryf, queryParams, 0);

      // Log the outcome.

      if (logger != null) {
				logger.log(
					3,
					LogCategory.CACHE.forSource(connection.getId()),
					"Cleared the cache table '{0}'.",
					tableName
				);
      }
    } catch (Exception e) {
      // Log the outcome.

      if (logger != null) {
				logger.log(
					1,
					LogCategory.CACHE.forSource(connection.getId()),
					"Unable to delete rows from the cache table '{0}'. Query:'{1}', Error: '{2}'",
					tableName,
          queryString.toString(),
          StringUtils.getMessage(e)
				);
      }
    } finally {
      // The result is closed before the prepared statement. Close failures are swallowed so they
      // cannot replace the outcome already logged.
      if (queryResult != null) {
        try {queryResult.close();} catch (Exception e) {}
      }

      if (queryf != null) {
        try {queryf.close();} catch (Exception e) {}
      }
    }
	}

	/**
	 * The existence check runs first, so a failing lookup skips the drop even though the statement
	 * itself carries IF EXISTS.
	 */
	private void dropTable(QueryExecutor dbSession, String tableName) {
		// Check if the table exists.

		if (!tableExists(dbSession, tableName)) {
      // Nothing to drop.

      return;
    }

    QueryResult queryResult = null;
    QueryOptions queryf = null;
    StringBuilder queryString = new StringBuilder();

    try {
      // Initialize.

      ParamList queryParams = new ParamList();

      // Build the SQL statement.

      queryString.append("DROP TABLE IF EXISTS [").append(tableName).append("]");

      // Create the queryf object.

      queryf = dbSession.prepare(
        new ErrorListener(
          SqlParser.parse(queryString.toString()),
          1
        )
      );

      queryResult = dbSession.execute(queryf, queryParams, 0);

      // Log the outcome.

      if (logger != null) {
				logger.log(
					3,
					LogCategory.CACHE.forSource(connection.getId()),
					"Dropped the cache table '{0}'.",
					tableName
				);
      }
    } catch (Exception e) {
      // Log the outcome.

      if (logger != null) {
				logger.log(
					1,
					LogCategory.CACHE.forSource(connection.getId()),
					"Unable to drop the cache table '{0}'. Query:'{1}', Error: '{2}'",
					tableName,
          queryString.toString(),
          StringUtils.getMessage(e)
				);
      }
    } finally {
      if (queryResult != null) {
        try {queryResult.close();} catch (Exception e) {}
      }

      if (queryf != null) {
        try {queryf.close();} catch (Exception e) {}
      }
    }
	}
}
