package CalroVia;

import java.util.Hashtable;
import java.util.Map;

/**
 * An HTTP request to send with HttpFetcher: the url, the method, the body, the headers and
 * cookies, and the Authorization header (or "none" to send none).
 */
public class HttpRequest
{
  private String url;
  private String method = "GET";
  private String body;
  private String contentType;
  private byte[] content;
  private final Hashtable<String, String> headers = new Hashtable<String, String>();
  private final Hashtable<String, String> cookies = new Hashtable<String, String>();
  private String authorization;
  private String authorizationMode = "";
  private boolean followRedirects = false;
  private int maxRedirects = 10;
  private boolean verifyPeer = true;

  public HttpRequest()
  {
  }

  /**
   * A request with the cookies of the settings (cookiename/cookievalue) and the headers.
   */
  public HttpRequest(ChoiceRecord settings, Map headers) throws ServiceException
  {
    if (headers != null) {
      for (Object name : headers.keySet()) {
        this.headers.put(String.valueOf(name), String.valueOf(headers.get(name)));
      }
    }
    if (settings != null) {
      for (int i = 0; i < settings.countValues("cookiename") && i < settings.countValues("cookievalue"); i++) {
        cookies.put(settings.getValueAt("cookiename", i), settings.getValueAt("cookievalue", i));
      }
    }
  }

  public String getUrl()
  {
    return url;
  }

  public void setUrl(String url)
  {
    this.url = url;
  }

  public String getMethod()
  {
    return method;
  }

  public void setMethod(String method)
  {
    this.method = method.toUpperCase();
  }

  public String getBody()
  {
    return body;
  }

  public void setBody(String body)
  {
    this.body = body;
  }

  /**
   * The body as bytes (a multipart form), sent instead of the text body when set.
   */
  public byte[] getContent()
  {
    return content;
  }

  public void setContent(byte[] content)
  {
    this.content = content;
  }

  public String getContentType()
  {
    return contentType;
  }

  public void setContentType(String contentType)
  {
    this.contentType = contentType;
  }

  public Hashtable<String, String> getHeaders()
  {
    return headers;
  }

  public Hashtable<String, String> getCookies()
  {
    return cookies;
  }

  public String getAuthorization()
  {
    return authorization;
  }

  public void setAuthorization(String authorization)
  {
    this.authorization = authorization;
  }

  public String getAuthorizationMode()
  {
    return authorizationMode;
  }

  /**
   * "none": the request is sent without an Authorization header.
   */
  public void setAuthorizationMode(String mode)
  {
    this.authorizationMode = mode;
  }

  /** Whether an HttpCall follows redirects (at most getMaxRedirects of them). */
  public boolean isFollowRedirects()
  {
    return followRedirects;
  }

  public void setFollowRedirects(boolean followRedirects)
  {
    this.followRedirects = followRedirects;
  }

  public int getMaxRedirects()
  {
    return maxRedirects;
  }

  public void setMaxRedirects(int maxRedirects)
  {
    this.maxRedirects = maxRedirects;
  }

  /** Whether the server's certificate is checked; HttpFetcher's JDK client always checks it. */
  public void setVerifyPeer(boolean verifyPeer)
  {
    this.verifyPeer = verifyPeer;
  }
}
