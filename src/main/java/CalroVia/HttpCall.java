package CalroVia;

/**
 * One HTTP call that follows redirects as its request allows and, when asked to, fails on a
 * status of 300 or more with the status in the message.
 */
public class HttpCall extends CookieResponse
{
  private final boolean failOnError;

  public HttpCall(HttpRequest request, boolean failOnError)
  {
    super(request);
    this.failOnError = failOnError;
  }

  public void setBody(String body)
  {
    getRequest().setBody(body);
  }

  /** Sends the request with the method and returns the body of the last response. */
  public String send(String method) throws ServiceException
  {
    HttpRequest request = getRequest();
    request.setMethod(method);
    String body = new HttpFetcher().fetch(this);
    for (int redirects = 0; request.isFollowRedirects() && redirects < request.getMaxRedirects()
        && getStatusCode() >= 300 && getStatusCode() < 400 && location() != null; redirects++)
    {
      java.net.URI from = java.net.URI.create(request.getUrl());
      java.net.URI to = from.resolve(location());
      request.setUrl(to.toString());
      if (getStatusCode() != 307 && getStatusCode() != 308)
      {
        request.setMethod("GET");
        request.setBody(null);
      }
      for (java.util.Map.Entry<String, String> cookie : getCookies().entrySet())
      {
        String value = cookie.getValue();
        request.getCookies().put(cookie.getKey(), value.indexOf(';') < 0 ? value : value.substring(0, value.indexOf(';')));
      }
      if (!StringUtils.equalsIgnoreCase(from.getHost(), to.getHost()))
      {
        // another host gets none of the credentials, headers and cookies sent to this one
        request.setAuthorization(null);
        request.getHeaders().clear();
        request.getCookies().clear();
      }
      body = new HttpFetcher().fetch(this);
    }
    if (failOnError && getStatusCode() >= 300)
    {
      throw new ServiceException(null, "HTTP " + getStatusCode() + " from " + request.getUrl() + ": " + body);
    }
    return body;
  }

  private String location()
  {
    String location = null;
    for (String[] header : getHeaders())
    {
      if ("Location".equalsIgnoreCase(header[0]))
      {
        location = header[1];
      }
    }
    return location;
  }

  /** The response is read whole when it comes; nothing stays open. */
  public void close()
  {
  }
}
