/*
 * Wraps another row set and adds column metadata, per-column readers and a set of type codes whose
 * conversion errors are ignored. Positional and scrolling queries are forwarded to the wrapped row
 * set only when it implements the matching interface. Otherwise they fall back to zero or false.
 * Subclasses are expected to fill the columns array before calling buildColumnReaders. Closing
 * drops all three arrays and then closes the wrapped set.
 */
package CalroVia;

public abstract class DelegatingResultSet extends RowSetWrapper implements ScrollableResult, PositionalResult
{
    protected boolean closed;
    protected Connection2 config;
    protected Logger2 log;
    protected ColumnInfo[] columns;
    protected ColumnReader[] columnReaders;
    /**
     * A null value ignores nothing, while an empty array ignores every type code.
     */
    protected int[] ignoredTypeCodes;
    protected boolean hideCustomerData;
    
    protected DelegatingResultSet(final Connection2 config, final RowSet rowSet) throws ServiceException {
        super(rowSet);
        this.closed = false;
        this.config = config;
        this.log = config.getLogger();
        // Both settings are read from the connection at construction. Any failure while parsing
        // the ignore list is swallowed, so construction never fails on it.
        this.hideCustomerData = this.config.getBoolean("HideCustomerDataInExceptions", false);
        try {
            this.setIgnoredTypes(config.getString("ignoretypeerrors"));
        }
        catch (Exception ex) {}
    }
    
    @Override
    public void close() throws Exception {
        this.closed = true;
        this.columns = null;
        this.columnReaders = null;
        this.ignoredTypeCodes = null;
        super.close();
    }
    
    @Override
    public ColumnInfo[] getColumns() throws Exception {
        return this.columns;
    }
    
    @Override
    public int getColumnCount() {
        // Columns set by a subclass take precedence. Before that, the count comes from the wrapped
        // row set.
        return (this.columns != null) ? this.columns.length : super.getColumnCount();
    }
    
    @Override
    public int getRowCountHint() {
        int hint = 0;
        if (super.delegate instanceof ScrollableResult) {
            hint = ((ScrollableResult)super.delegate).getRowCountHint();
        }
        return hint;
    }
    
    @Override
    public int getRowNumber() throws Exception {
        int rowNumber = 0;
        // Only a nested DelegatingResultSet supplies a row number; any other wrapped set reports
        // 0.
        if (super.delegate instanceof DelegatingResultSet) {
            rowNumber = ((DelegatingResultSet)super.delegate).getRowNumber();
        }
        return rowNumber;
    }
    
    @Override
    public boolean isNullAt(final int n) throws Exception {
        boolean isNull = false;
        if (super.delegate instanceof PositionalResult) {
            isNull = ((PositionalResult)super.delegate).isNullAt(n);
        }
        return isNull;
    }
    
    @Override
    public int getFetchSize() throws Exception {
        int fetchSize = 0;
        if (super.delegate instanceof PositionalResult) {
            fetchSize = ((PositionalResult)super.delegate).getFetchSize();
        }
        return fetchSize;
    }
    
    @Override
    public void setFetchSize(final int n) throws Exception {
        if (super.delegate instanceof PositionalResult) {
            ((PositionalResult)super.delegate).setFetchSize(n);
        }
    }
    
    @Override
    public int getFetchLimit() throws Exception {
        int fetchLimit = 0;
        if (super.delegate instanceof PositionalResult) {
            fetchLimit = ((PositionalResult)super.delegate).getFetchLimit();
        }
        return fetchLimit;
    }
    
    @Override
    public boolean isEof() throws Exception {
        boolean eof = false;
        if (super.delegate instanceof PositionalResult) {
            eof = ((PositionalResult)super.delegate).isEof();
        }
        return eof;
    }
    
    @Override
    public boolean isBeforeFirst() throws Exception {
        boolean beforeFirst = false;
        if (super.delegate instanceof PositionalResult) {
            beforeFirst = ((PositionalResult)super.delegate).isBeforeFirst();
        }
        return beforeFirst;
    }
    
    @Override
    public boolean wasNull() {
        boolean wasNull = false;
        if (super.delegate instanceof PositionalResult) {
            wasNull = ((PositionalResult)super.delegate).wasNull();
        }
        return wasNull;
    }
    
    /**
     * Parses a comma-separated list of numeric type codes. For example, "4,12" becomes [4, 12]. A
     * "*" anywhere in the list replaces everything with the match-all empty array. A null or empty
     * string resets the list to ignore nothing.
     */
    public void setIgnoredTypes(final String s) {
        this.ignoredTypeCodes = null;
        if (!StringUtils.isNullOrEmpty(s)) {
            final String[] parts = StringUtils.split(s, ',');
            this.ignoredTypeCodes = new int[parts.length];
            for (int i = 0; i < parts.length; ++i) {
                final String part = parts[i];
                if (part.equals("*")) {
                    // An empty array means every type is ignored
                    this.ignoredTypeCodes = new int[0];
                    break;
                }
                this.ignoredTypeCodes[i] = Integer.parseInt(part);
            }
        }
    }
    
    /**
     * Makes a linear scan of the configured codes after handling the none and all cases.
     */
    protected boolean isIgnoredType(final int n) {
        if (this.ignoredTypeCodes == null) {
            return false;
        }
        if (this.ignoredTypeCodes.length == 0) {
            return true;
        }
        final int[] ignoredTypeCodes = this.ignoredTypeCodes;
        for (int i = 0; i < ignoredTypeCodes.length; ++i) {
            if (ignoredTypeCodes[i] == n) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Requires columns to be set already. It builds one reader per column, in the same order, so
     * reader i always serves column i.
     */
    protected void buildColumnReaders() throws Exception {
        final int length = this.columns.length;
        this.columnReaders = new ColumnReader[length];
        for (int i = 0; i < length; ++i) {
            final ColumnInfo columnInfo = this.columns[i];
            switch (columnInfo.getDataType()) {
                // Type codes 91, 92 and 93 get their readers from LobColumnReaders. Every other
                // code is handled by ColumnTypeAdapter.
                case 91:
                case 92:
                case 93: {
                    this.columnReaders[i] = LobColumnReaders.create(this.config, columnInfo);
                    break;
                }
                default: {
                    this.columnReaders[i] = ColumnTypeAdapter.create(this.config, columnInfo);
                    break;
                }
            }
        }
    }
}
