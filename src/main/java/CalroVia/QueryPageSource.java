package CalroVia;

import java.util.List;

/**
 * A query's result read page by page (QueryPageBuffer, TimeoutResponseReader): fetchNextPage
 * moves to the next page, getPage gives it.
 */
public interface QueryPageSource {
    public Page getPage() throws ServiceException;
    public boolean fetchNextPage() throws Exception;
    public String getQueryText() throws Exception;
    public List<ChoiceRecord> getRecords() throws Exception;
    public List<ChoiceRecord> getAuxRecords() throws Exception;
    public QueryStats getStats() throws Exception;
    public Exception getError();
    public void close() throws Exception;
}
