/*
 * Presents an inner row set under the columns a resolver picks for a query, translating each
 * requested column index to the inner position. Columns are resolved lazily on the first
 * getColumns call. That call fills the index map by matching output names to source names ignoring
 * case, or keeps the inner order when there are no output columns. Value reads call getColumns
 * first so the map is ready, and only forward movement is offered.
 */
package CalroVia;

class MappedResultSet implements RowSet {
	private QueryObject query;
	private ColumnResolver source;
	private RowSet inner;
	private ColumnInfo[] columns;
	private ResultColumns metadata;
	/**
	 * Maps each exposed column index to an inner column index; sized to the source column count.
	 */
	private Integer[] columnIndexMap;

	public MappedResultSet(ColumnResolver source, QueryObject query, RowSet inner) throws Exception {
		this.query = query;
		this.source = source;
		this.inner = inner;
		this.metadata = new ResultColumns(this.query, this.inner.getColumns());
		this.columnIndexMap = new Integer[metadata.sourceColumns.length];
	}
	
	@Override
	public boolean previous() throws Exception {
		return false;
	}
	
	@Override
	public boolean next() throws Exception {
		return inner.next();
	}
	
	@Override
	public boolean absolute(int index) throws Exception {
		return false;
	}
	
	@Override
	public void setListener(RowSetListener object) {	
	}
	
	@Override
	public void close() throws Exception {
		inner.close();
	}

	/**
	 * The resolver fills in the metadata's output columns, if any; the result is cached, so
	 * resolution runs once.
	 */
	@Override
	public ColumnInfo[] getColumns() throws Exception {
		if(columns == null) {
			source.resolve(metadata);

			if(metadata.outputColumns == null) {
				//No output columns: keep the inner columns in order
				columns = inner.getColumns();
				for(int i=0; i<metadata.sourceColumns.length; i++) {
					columnIndexMap[i] = i;
				}
			}
			else {
				columns = metadata.outputColumns;
				for(int i=0; i<metadata.outputColumns.length; i++) {
					//match names to find column index
					String columnName = metadata.outputColumns[i].getName();
					for(int j=0; j<metadata.sourceColumns.length; j++) {
						if(StringUtils.equalsIgnoreCase(columnName, metadata.sourceColumns[j].getName())) {
							columnIndexMap[i] = j;
							break;
						}
					}				
				}
			}			
		}
		
		return columns;
	}

	@Override
	public Object getObject(int index) throws Exception {
		getColumns();
		return this.inner.getObject(columnIndexMap[index]);
	}

	@Override
	public Object getValue(int columnIndex, int valueType) throws Exception {
		getColumns();
		return this.inner.getValue(columnIndexMap[columnIndex], valueType);
	}

	/**
	 * Any failure while resolving the columns yields a count of 0.
	 */
	@Override
	public int getColumnCount() {
		try {
			return getColumns().length;
		}
		catch(Exception e) {
		}
		return 0;
	}
	
	@Override
	public int getUpdateCount() throws Exception {
		return inner.getUpdateCount();
	}
}
