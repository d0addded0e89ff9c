/*
 * Delivers query results page by page through a bounded buffer that a PageTokenSource fills.
 * Construction starts the source, sizes the buffer from configuration and converts the Timeout
 * setting to milliseconds. It also publishes the buffer on the statement. fetchNextPage drives the
 * source until the buffer holds a page, then takes one with the timeout. Records, stats and errors
 * are read straight from the source.
 */
package CalroVia;

import java.util.Hashtable;
import java.util.List;

public class QueryPageBuffer implements QueryPageSource {
    private PageTokenSource queryExecutor;
    private PageBuffer pageBuffer;
    private boolean firstRead;
    private Page currentPage;
    private Connection2 connection;
    private ErrorListener errorListener;
    private long startTime;
    /**
     * -1 means polling waits with no timeout.
     */
    private int timeoutMs = -1;
    private long bytesRead;
    public static final String PAGE_BUFFER_NAME = "QueryPageBuffer";

    public QueryPageBuffer(final QueryContext context, final Connection2 connection, final QueryStatement selectStatement, final Hashtable properties, final QueryOptions queryOptions, final ErrorListener errorListener, final Object tag, final int index) throws ServiceException {
        this.connection = connection;
        this.queryExecutor = new PageTokenSource(context, connection, selectStatement, properties, queryOptions, errorListener, tag, index);
        // The buffer holds at most PageBufferMaxPages pages, five by default.
        final int maxPages = connection.getInt(ConfigKeys.PageBufferMaxPages, 5);
        this.pageBuffer = new BoundedPageBuffer(maxPages, connection);
        this.firstRead = true;
        this.queryExecutor.start();
        this.errorListener = errorListener;
        this.startTime = System.currentTimeMillis();
        final String timeoutSetting = connection.getString("Timeout");
        if (!StringUtils.isNullOrEmpty(timeoutSetting)) {
            // The setting is in seconds: "30" becomes 30000 ms. A non-numeric value gives -1 *
            // 1000 and, like zero or negatives, is turned into -1.
            this.timeoutMs = StringUtils.toInt(timeoutSetting, -1) * 1000;
            if (this.timeoutMs <= 0) {
                this.timeoutMs = -1;
            }
        }
        // The buffer is stored on the statement under PAGE_BUFFER_NAME so other code holding the
        // statement can reach it.
        selectStatement.setProperty(QueryPageBuffer.PAGE_BUFFER_NAME, this.pageBuffer);
    }
    
    @Override
    public Page getPage() throws ServiceException {
        return this.currentPage;
    }
    
    @Override
    public void close() throws Exception {
        this.queryExecutor.close();
        this.pageBuffer.clear();
    }
    
    @Override
    public boolean fetchNextPage() throws Exception {
        final long currentTimeMillis = System.currentTimeMillis();
        // Keep the executor fetching until the buffer holds a page
        while (!this.pageBuffer.hasPages()) {
            // The first pass skips advancing the source, since it was started in the constructor.
            // Later passes stop with false once the source reports no further page.
            if (!this.firstRead && !this.queryExecutor.fetchNextPage()) {
                return false;
            }
            this.firstRead = false;
            this.queryExecutor.getRecords();
        }
        // A null page, which arrives when the poll yields nothing, ends the read.
        this.currentPage = this.pageBuffer.poll(this.timeoutMs);
        if (this.currentPage == null) {
            return false;
        }
        // Adds each page's size() to a running total and logs the fetch with its start time.
        this.bytesRead += this.currentPage.size();
        this.logPage(this.getQueryText(), this.currentPage.size(), currentTimeMillis);
        return true;
    }
    
    @Override
    public String getQueryText() throws Exception {
        return this.queryExecutor.getQueryText();
    }
    
    @Override
    public List<ChoiceRecord> getRecords() throws Exception {
        return this.queryExecutor.getRecords();
    }
    
    @Override
    public List<ChoiceRecord> getAuxRecords() throws Exception {
        return this.queryExecutor.getAuxRecords();
    }
    
    @Override
    public QueryStats getStats() throws Exception {
        return this.queryExecutor.getStats();
    }
    
    @Override
    public Exception getError() {
        return this.queryExecutor.getError();
    }
    
    private void logPage(final String queryText, final int count, final long started) {
        ConnectionHelper.logPageFetch(this.connection, queryText, count, started);
    }
}
