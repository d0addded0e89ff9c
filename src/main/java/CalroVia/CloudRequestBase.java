package CalroVia;

/**
 * The base of the cloud file stores' clients: sends their HTTP requests and reads the JSON
 * responses, a failed request (or an HTTP error status) being a CodecException.
 */
abstract class CloudRequestBase
{
  /** Sends a request and reads its JSON response. */
  protected JsonReader load(HttpRequest request)
  {
    JsonReader json = new JsonReader();
    try
    {
      json.load(send(request));
    }
    catch (ServiceException e)
    {
      throw new CodecException(e);
    }
    return json;
  }

  /** Sends a request and returns the response body; fails on an HTTP error status. */
  protected String send(HttpRequest request) throws ServiceException
  {
    return new HttpCall(request, true).send(request.getMethod());
  }
}
