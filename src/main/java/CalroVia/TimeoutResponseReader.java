/*
 * Pulls result pages from a PageTokenSource through its bounded poller, and waits at most the
 * Timeout connection property for each page. The first fetchNextPage starts the reader, and each
 * later call polls for one more page, logs it and adds its size to a running byte total. When a
 * poll returns nothing, the reader's stored error, if any, is rethrown. close shuts down the
 * poller and then the reader.
 */
package CalroVia;

import java.util.Hashtable;
import java.util.List;

public class TimeoutResponseReader implements QueryPageSource {
  private PageTokenSource reader;
  private BoundedPageBuffer poller;
  /**
   * Holds the last polled page, which is null before the first fetch and after a poll that
   * returned nothing.
   */
  private Page response;
  private Connection2 config;
  private int timeoutMillis;
  /**
   * Stays zero until the first fetch, which uses it as the sign to start the reader once.
   */
  private long startTime;
  private long bytesRead;
  private ErrorListener logger;

  public TimeoutResponseReader(QueryContext queryContext, Connection2 config, QueryStatement dbSession,
      Hashtable statsInfo, QueryOptions options, ErrorListener logger, Object debugInfo, int timeoutSeconds) throws ServiceException {
    super();
    this.config = config;
    this.reader = new PageTokenSource(queryContext, config, dbSession, statsInfo, options, logger, debugInfo, timeoutSeconds);
    this.poller = this.reader.getPoller();
    this.logger = logger;
    // The property is read in seconds, so 30 becomes 30000. A missing or unparsable value defaults
    // to -1 and becomes -1000.
    this.timeoutMillis = StringUtils.toInt(config.getProperty("Timeout"), -1) * 1000; // Convert seconds to milliseconds
    // Any non-positive result becomes -1, so a missing value and a value of 0 both poll with -1.
    this.timeoutMillis = (timeoutMillis <= 0 ) ? -1 : timeoutMillis;
  }

  @Override
   public void close() throws Exception {
    // The poller came from the reader, and it is closed before the reader.
    this.poller.close();
    this.reader.close();
  }

  @Override
   public Page getPage() throws ServiceException {
    return response;
  }

  @Override
   public boolean fetchNextPage() throws Exception {
    long currentTime = System.currentTimeMillis();
    if (this.startTime == 0) {
      this.startTime = currentTime;
      this.reader.start();
    }
    // Waits for the next page or for the timeout, whichever comes first.
    this.response = this.poller.poll(this.timeoutMillis);
    if (this.response != null) {
      String value = this.reader.getQueryText();
      this.bytesRead += this.response.size();
      logResponse(value, this.response.size(), currentTime);
    } else {
      // A null page with no stored error makes this call return false, with no exception.
      Exception ex = this.reader.getError();
      if (ex != null) {
        throw ex;
      }
    }
    return this.response != null;
  }

  @Override
   public String getQueryText() throws Exception {
    return this.reader.getQueryText();
  }

  @Override
   public List<ChoiceRecord> getRecords() throws Exception {
     // Always throws, because records come only as pages.
     throw ErrorFactory2.create(ErrorFactory.newErrorBuilder("Feature is not supported.").build());
  }

  @Override
   public List<ChoiceRecord> getAuxRecords() throws Exception {
    return this.reader.getAuxRecords();
  }

  @Override
   public QueryStats getStats() throws Exception {
    return this.reader.getStats();
  }

  @Override
   public Exception getError() {
    return this.reader.getError();
  }

  private void logResponse(String value, int bytesRead, long timeStamp) {
    ConnectionHelper.logPageFetch(config, value, bytesRead, timeStamp);
  }
}
