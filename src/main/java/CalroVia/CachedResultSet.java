/*
 * Wraps an inner RowSet and serves rows from a local buffer of Object arrays, which a subclass
 * fills through addRow inside advanceBatch. next moves an index through the buffer. When the index
 * runs past the end, next clears the buffer and asks advanceBatch for another batch. Values are
 * converted by ResultSetCursor.convertValue using the column metadata and metaMapper. Column
 * metadata, update counts, close and listeners are passed straight to the inner RowSet.
 */
package CalroVia;

import java.util.ArrayList;
import java.util.List;

abstract class CachedResultSet implements CachedRows, RowSet
{
    private RowSet inner;
    protected TypeMapper metaMapper;
    /**
     * Created only when cacheRows is true; addRow, rowCount, next and getValue use it without
     * checking, while hasRowsOrNext tests it for null.
     */
    private List<Object[]> rows;
    private int rowIndex;
    
    protected CachedResultSet(final RowSet inner, final TypeMapper metaMapper, final boolean cacheRows) {
        this.inner = inner;
        this.metaMapper = metaMapper;
        // Starts at ResultSetCursor.INITIAL_ROW and returns there before each new batch, so each
        // first next lands on a buffer's first entry.
        this.rowIndex = ResultSetCursor.INITIAL_ROW;
        if (cacheRows) {
            this.rows = new ArrayList<Object[]>();
        }
    }
    
    protected RowSet getInner() {
        return this.inner;
    }
    
    protected void addRow(final Object[] array) {
        this.rows.add(array);
    }
    
    public abstract boolean advanceBatch() throws Exception;
    
    @Override
    public int rowCount() throws Exception {
        return this.rows.size();
    }
    
    @Override
    public boolean hasRowsOrNext(final int n) throws Exception {
        // Rewinds the cursor. If rows are already buffered the answer is true without asking the
        // inner set; otherwise the inner set must implement CachedRows for this cast.
        this.rowIndex = ResultSetCursor.INITIAL_ROW;
        return (this.rows != null && this.rows.size() > 0) || ((CachedRows) this.inner).hasRowsOrNext(n);
    }
    
    @Override
    public boolean isScrollable() throws Exception {
        return false;
    }
    
    @Override
    public boolean next() throws Exception {
        ++this.rowIndex;
        if (this.rowIndex < this.rows.size()) {
            return true;
        }
        // When the buffer is used up, the index is rewound and the buffer emptied before
        // advanceBatch refills it. The increment that follows moves onto the first row of the new
        // batch.
        this.rowIndex = ResultSetCursor.INITIAL_ROW;
        this.rows.clear();
        if (!this.advanceBatch()) {
            return false;
        }
        ++this.rowIndex;
        return true;
    }
    
    @Override
    public void close() throws Exception {
        this.inner.close();
    }
    
    @Override
    public ColumnInfo[] getColumns() throws Exception {
        return this.inner.getColumns();
    }
    
    @Override
    public Object getObject(final int column) throws Exception {
        return this.getValue(column, this.getColumns()[column].getDataType());
    }
    
    @Override
    public Object getValue(final int column, final int type) throws Exception {
        // Reads the buffered row at the current index, so next must have returned true before any
        // value is read.
        return ResultSetCursor.convertValue(this.rows.get(this.rowIndex)[column], column, type, this.getColumns(), this.metaMapper);
    }
    
    @Override
    public int getColumnCount() {
        return this.inner.getColumnCount();
    }
    
    @Override
    public int getUpdateCount() throws Exception {
        return this.inner.getUpdateCount();
    }
    
    @Override
    public void setListener(final RowSetListener listener) {
        this.inner.setListener(listener);
    }
}
