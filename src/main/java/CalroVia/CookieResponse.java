package CalroVia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * One HTTP exchange: the request and, once HttpFetcher has sent it, the status, the headers
 * as they came, and the cookies the server set (name -> the rest of its Set-Cookie value,
 * "value; Path=/; Expires=...").
 */
public class CookieResponse
{
  private final HttpRequest request;
  private int statusCode;
  private byte[] content;
  private final List<String[]> headers = new ArrayList<String[]>();
  private final Hashtable<String, String> cookies = new Hashtable<String, String>();

  public CookieResponse(HttpRequest request)
  {
    this.request = request;
  }

  public HttpRequest getRequest()
  {
    return request;
  }

  public int getStatusCode()
  {
    return statusCode;
  }

  public void setStatusCode(int statusCode)
  {
    this.statusCode = statusCode;
  }

  /**
   * The response headers, each {name, value}, in the order they came.
   */
  public List<String[]> getHeaders()
  {
    return headers;
  }

  /**
   * Adds a response header; a Set-Cookie header also sets its cookie.
   */
  public void addHeader(String name, String value)
  {
    headers.add(new String[] { name, value });
    if ("Set-Cookie".equalsIgnoreCase(name) && value.indexOf('=') > 0) {
      cookies.put(value.substring(0, value.indexOf('=')).trim(), value.substring(value.indexOf('=') + 1));
    }
  }

  public Hashtable<String, String> getCookies()
  {
    return cookies;
  }

  /**
   * The response body as it came (bytes), once HttpFetcher has sent the request.
   */
  public byte[] getContent()
  {
    return content;
  }

  public void setContent(byte[] content)
  {
    this.content = content;
  }
}
