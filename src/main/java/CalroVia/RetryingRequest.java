/*
 * Runs one query through an Executor, with attempt as the step it invokes. Flags kept between
 * attempt calls decide whether the next call must first configure the session again, and whether
 * it must clear cookie and header values before doing so. The row count of the last successful
 * attempt is kept for getAffectedRows.
 */
package CalroVia;

import java.util.List;

public class RetryingRequest
  implements Executable
{
  private final DataConnection session;
  private final Connection2 connection;
  private String query = "";
  private final ChoiceRecord headers;
  private final RecordHandler options;
  private boolean retryPending = false;
  private final int maxRetries;
  private boolean reconnectNeeded = false;
  private int affectedRows = 0;
  
  public RetryingRequest(DataConnection session, ChoiceRecord message, RecordHandler options)
    throws ServiceException
  {
    this.session = session;
    connection = ((Connection2)session.getProperty("connection"));
    this.headers = message;
    this.options = options;
    // parseMaxRetries gives -1 when the setting cannot be read or is negative, and otherwise the
    // parsed value, with 2 passed as the fallback.
    maxRetries = parseMaxRetries();
  }
  
  public RetryingRequest(DataConnection session, ChoiceRecord message, RecordHandler options, String query)
    throws ServiceException
  {
    this(session, message, options);
    this.query = query;
  }
  
  public void execute()
    throws ServiceException
  {
    Executor executor = new Executor(connection, this);
    try
    {
      executor.run(true);
    }
    catch (RetryableException e)
    {
      // A failure that calls for reconnection is rethrown as the reconnect exception built by
      // ErrorFactory2; other failures propagate unchanged.
      if (ErrorFactory2.requiresReconnect((Exception)e)) {
        throw ErrorFactory2.toReconnectException(e);
      }
      throw e;
    }
  }
  
  @Override
  public void attempt()
    throws ServiceException
  {
    try
    {
      // a failed earlier attempt asks for the connection to be set up again first
      if (retryPending)
      {
        if (reconnectNeeded)
        {
          // Cookie and header values are cleared before the session is configured again, so the
          // new setup starts without them.
          clearSessionHeaders(headers);
          reconnectNeeded = false;
        }
        ServiceNowConnectionSetup.configureConnection(session, headers);
        retryPending = false;
      }
      ServiceRequest request = new ServiceRequest(session);
      // The record type is set only for a non-empty query.
      if (!StringUtils.isNullOrEmpty(query)) {
        request.setRecordType(query);
      }
      session.executeQueryWithFlags(request, headers, options);
      affectedRows = request.getRecordCount();
    }
    catch (RetryableException e)
    {
      // For a server fault whose message contains "maximum execution time exceeded", the retry
      // limit on the exception is set to maxRetries; when maxRetries is -1 the limit is left
      // alone.
      if ((ErrorFactory2.isServerFault((Exception)e)) && 
        (StringUtils.contains(StringUtils.getMessage(e), "maximum execution time exceeded", true)) && 
        (maxRetries >= 0)) {
        ErrorFactory2.setRetryLimit(e, maxRetries);
      }
      if (ErrorFactory2.requiresReconnect((Exception)e))
      {
        reconnectNeeded = true;
        retryPending = true;
      }
      // Either check can set retryPending, and the exception is always rethrown so the Executor
      // sees it.
      if (ErrorFactory2.isRetryable((Exception)e)) {
        retryPending = true;
      }
      throw e;
    }
  }
  
  @Override
  public List<ChoiceRecord> getHeaders()
    throws Exception
  {
    return null;
  }
  
  private int parseMaxRetries()
  {
    int retries;
    try
    {
      retries = StringUtils.toInt(connection.getString("MaximumRequestRetries"), 2);
    }
    catch (Exception e)
    {
      return -1;
    }
    if (retries < 0) {
      return -1;
    }
    return retries;
  }
  
  private void clearSessionHeaders(ChoiceRecord message)
    throws ServiceException
  {
    message.clearValues("cookiename");
    message.clearValues("cookievalue");
    message.clearValues("header:name");
    message.clearValues("header:value");
  }
  
  public int getAffectedRows()
  {
    return affectedRows;
  }
}
