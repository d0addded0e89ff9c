/*
 * Runs a query for a data connection and writes its schema and rows back to the session. execute
 * takes the SQL either from the "query" input, parsed and bound here, or from a prepared query
 * held in the session properties; in that case the inputs become a column table and any incoming
 * paging token is attached. It then runs the query through the data access handler, or that
 * handler's next one if present, registers itself as the row set listener and hands the rows to
 * fillResults. The outgoing paging token arrives through setNextToken and goes into an extra
 * rows@next column.
 */
package CalroVia;

import java.sql.Types;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

final class QueryExecutor2 implements AuthConfigurer, RowSetListener {
	public static final String QUERY_KEY = "query";
	public static final String PARAM_KEY = "param";
	/**
	 * Outgoing paging token, set by the row set through setNextToken; separate from the incoming
	 * token read in execute.
	 */
	private String nextToken;
	/**
	 * Set when the request carries an incoming token; fillResults then skips the schema rows.
	 */
	private boolean paged = false;
	/**
	 * Converts non-string column values; taken from the session connection when it is a
	 * Connection2.
	 */
	private ValueConverter connection;

	@Override
	public String getName() {
		return "";
	}

	@Override
	public void execute(DataConnection session) throws ServiceException {
		ChoiceRecord props = session.getInput();
		QueryObject query = parseQuery(session, props.getValue(QUERY_KEY));
		// Incoming token from the input; this local hides the field of the same name.
		String nextToken = session.getInputValue("rows@next");
		
		if (session.getProperty("connection") instanceof Connection2)
			this.connection = ((Connection2) session.getProperty("connection")).getValueConverter();
		else
			this.connection = ValueConverter.DEFAULT.create();

		ErrorListener el;
		ParamList pl = new ParamList();
		
		if (query != null) 
			el = new ErrorListener(query, query.getStatement() == null? 4 : 1);
		else {
			// Without a query input, the prepared query, parameters and query id come from session
			// properties; with no prepared query there is nothing to run.
			query = (QueryObject) session.getProperty("query");
			if (query == null)
				return;
			pl = (ParamList) session.getProperty("parameters");
			String queryid = (String) session.getProperty("queryid");
			
			el = new ErrorListener(query, query.getStatement() == null? 4 : 1, queryid);
			Hashtable htColumns = new Hashtable();
			el.setColumns(htColumns);
				
			// Each input name maps to its single value, or for a repeated name to an array of all
			// its values, e.g. two values for id give {"1", "2"}.
			for (String colname : props.getNames()) {
				Object value;
				// if the column list contains duplicates, then make the value a String array of the values
				
				if (props.countValues(colname) > 1) {
					String[] items = new String[props.countValues(colname)];
					for (int i = 0; i < props.countValues(colname); i++)
						items[i] = props.getValueAt(colname, i);
					
					value = items;
				}
				else
					value = props.getValue(colname);
				
				htColumns.put(colname, value);
			} 

			// The incoming token is stored under rows@next, and the run is marked as paged.
			if (nextToken != null && nextToken.length() > 0) {
				htColumns.put("rows@next", new NextToken(nextToken));
				this.paged = true;
			}
		}


		if (query == null) {
			return;
		}
		

		RequestHandler da = (RequestHandler) session.getProperty("dataaccess");
		QueryRequest qo = null;
		RowSet rs = null;
		try {

			// A chained handler, when present, prepares and runs the query in place of this one.
			RequestHandler nextaccess = da.getNext();
			if (nextaccess != null) {
				qo = nextaccess.prepareQuery(el);
				rs = nextaccess.execute(qo, pl, 0);
			} else {
				qo = da.prepareQuery(el);
				rs = da.execute(qo, pl, 0);
			}
			
			// Registers this object to receive handleValue and setNextToken calls from the row
			// set.
			rs.setListener(this);
			fillResults(session, rs);
		} catch (Exception ex) {
	 		throw ExceptionFactory2.wrap(ex, ErrorCategory.CORE );
		} finally {
			// Errors while closing are ignored so they cannot replace the outcome of the run; the
			// row set is closed before the query.
			if (rs != null)
				try {
					rs.close();
				} catch (Exception e) {}
			if (qo != null)
				try {
					qo.close();
				} catch (Exception e) {}
		}
	}


	/**
	 * Column keys are the lowercased labels, or names where a column has no label, each mapped to
	 * its index, plus one trailing slot for rows@next.
	 */
	public void fillResults(DataConnection session, 
						  RowSet rs) throws Exception {
	  	HashMap tColumns = new HashMap();
				 
		ColumnInfo[] widestBindings = rs.getColumns();
		if (widestBindings == null)
			return;
		for (int i = 0; i < widestBindings.length; i++) {
			ColumnInfo ci = widestBindings[i];
			tColumns.put((ci.getLabel() != null ? ci.getLabel() : ci.getName()).toLowerCase(), i);
		}			
		// With three columns, rows@next maps to index 3, the extra cell in each row vector.
		tColumns.put("rows@next", widestBindings.length);		
		
		 
		// Fill in the schema rows, then the data rows
		if (!this.paged)
		for (int i = 0; i < widestBindings.length; i++) {
			// One schema row per column, each committed separately, is written only when the
			// request carried no paging token.
			ColumnInfo ci = widestBindings[i];
			
		    session.setOutputValue("Ordinal", i + "");
		    session.setOutputValue("@isschema", "true");
		    session.setOutputValue("IsKey", ci.isKey() ? "true" : "false");
		    session.setOutputValue("NumericScale", ci.getScale() + "");
		    session.setOutputValue("NumericPrecision", ci.getPrecision() + "");
		    session.setOutputValue("ColumnSize", ci.getSize() + "");
		    session.setOutputValue("DataTypeName", NumberUtils.toTypeName(ci.getDataType()));
		    session.setOutputValue("Description", ci.getDescription());
		    session.setOutputValue("IsAutoIncrement", ci.isAutoIncrement() ? "true" : "false");
		    session.setOutputValue("BaseCatalogName", ci.getCatalog());
		    session.setOutputValue("BaseSchemaName", ci.getSchema());
		    session.setOutputValue("BaseTableName", ci.getTableName());
		    session.setOutputValue("TableName", ci.getTableName());
		    session.setOutputValue("BaseColumnName", ci.getName());
		    session.setOutputValue("ColumnName", ci.getLabel());
		    session.commit();
		}
					   
		// The session must also be a ServiceContext, since result rows go to its connection.
		Connection3 conn = ((ServiceContext) session).getConnection();
		
		final String NEXTROWLABEL = "rows@next";
		
		boolean fetchedNextRow = false;
		
		Vector vw = null;
		while (rs.next()) {
			vw = new Vector(widestBindings.length + 1);
	  		vw.setSize(widestBindings.length + 1);
	  		for (int i = 0; i < widestBindings.length; i++) {
	        	// Values are requested as VARCHAR; anything that still does not come back as a
	        	// String goes through the converter.
	        	Object next = rs.getValue(i, Types.VARCHAR);
				if (!(next instanceof String))
	        		vw.set(i, this.connection.convert(next));
				else
					vw.set(i, (String) next);
			}
	  		
	  		// The outgoing token is written once, into the first row built after it becomes known.
	  		if (!fetchedNextRow && this.nextToken != null) {
	  			vw.set((Integer)tColumns.get(NEXTROWLABEL), this.nextToken);
	  			fetchedNextRow = true;
	  		}
	  		
	  		SchemaRow sr = new SchemaRow(false, tColumns, vw, null);
	  		conn.addRow(new ParamMap(null, sr));
	  	}
		
		// If no row carried it yet, the token goes into the last row's vector; with no rows it is
		// dropped.
		if (!fetchedNextRow && this.nextToken != null && vw != null) {
  			vw.set((Integer)tColumns.get(NEXTROWLABEL), this.nextToken);
  		}
	}


	/**
	 * Returns null for a missing query and throws the joined parser errors when no statement could
	 * be parsed. Otherwise it binds the session parameters with the default converter before
	 * returning.
	 */
	private static QueryObject parseQuery(DataConnection session, String qstr) throws ServiceException {
		if (StringUtils.isNullOrEmpty(qstr))
			return null;
		QueryObject qo = SqlParser.parse(qstr);
		if (null == qo.getStatement() && qo.getErrors() != null) {
			Vector errors = qo.getErrors();
			throw ExceptionFactory2.create(ErrorCategory.CORE, StringUtils.join(errors));
		}
		
		try {
	
			ParamList pl = (ParamList) session.getProperty("parameters");

			ConnectionHelper.bindParameters(qo, pl, ValueConverter.DEFAULT);
			
			return qo;
		} catch (Exception e) {
	 		throw ExceptionFactory2.wrap(e, ErrorCategory.CORE );

		}
	}



	/**
	 * Single values reported by the row set are not used.
	 */
	@Override
	public void handleValue(Object value) throws Exception {
	}


	/**
	 * Keeps only the token's string value for fillResults.
	 */
	@Override
	public void setNextToken(NextToken nextToken) throws Exception {
		this.nextToken = nextToken.getValue();
	}
	
}
