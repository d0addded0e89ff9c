package CalroVia;

import java.util.Hashtable;
import java.util.Map;

/**
 * The parser of a REST response: reads the JSON body as the element "json" (the array
 * "result" is "/json/result") and pushes one row per element at the repeat element paths,
 * nested objects flattened into "_"-joined names and arrays element by element
 * (RuntimeContext.INDEXED). It keeps the error that the body reports at "/json/error"
 * (message and detail); when config is enabled, that error also becomes the pending error
 * of config's request, and the body of a failed request of config's request pushes no rows.
 */
public class XmlResponseParser extends JsonStreamWriter
{
  public Config config = new Config();
  private String errorMessage;

  public XmlResponseParser(DataConnection settings) throws ServiceException
  {
    super(settings);
    mode = RuntimeContext.INDEXED;
  }

  public XmlResponseParser(DataConnection settings, boolean autoStart) throws ServiceException
  {
    super(settings, autoStart);
    mode = RuntimeContext.INDEXED;
  }

  /**
   * The error message of the body ("message. detail"), or null when it reports none.
   */
  public String getErrorMessage()
  {
    return errorMessage;
  }

  @Override
  protected void pushDocument(Object document) throws ServiceException
  {
    if (document instanceof Map && ((Map) document).get("error") instanceof Map)
    {
      Map error = (Map) ((Map) document).get("error");
      String message = RuntimeContext.textOf(error.get("message"));
      String detail = RuntimeContext.textOf(error.get("detail"));
      errorMessage = StringUtils.isNullOrEmpty(detail) ? message
        : (StringUtils.isNullOrEmpty(message) ? "" : message + ". ") + detail + (detail.endsWith(".") ? "" : ".");
      if (config.enabled && config.request != null) {
        config.request.state.pendingError = new RestRequestBase.PendingError(new ServiceException(null, errorMessage));
      }
    }
    // the body of a failed request only tells the error
    if (config.request == null || config.request.response == null || config.request.response.getStatusCode() < 400) {
      context.pushTree(this, "/json", document, mode, config.nameMapping);
    }
  }

  /**
   * How the parser works with the request that reads it.
   */
  public static class Config
  {
    private boolean enabled;
    private RestRequestBase request;
    private Hashtable nameMapping;

    /**
     * Whether an error the body reports becomes the request's pending error.
     */
    public void setEnabled(boolean enabled)
    {
      this.enabled = enabled;
    }

    public void setRequest(RestRequestBase request)
    {
      this.request = request;
    }

    /**
     * Array path -> the name its elements go out under.
     */
    public void setNameMapping(Hashtable nameMapping)
    {
      this.nameMapping = nameMapping;
    }
  }
}
