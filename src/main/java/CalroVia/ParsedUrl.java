package CalroVia;

import java.net.URI;

/**
 * The parts of a URL.
 */
public class ParsedUrl
{
  private final URI uri;

  public ParsedUrl(String url) throws Exception
  {
    this.uri = new URI(url);
    if (uri.getScheme() == null || uri.getRawAuthority() == null)
    {
      throw new IllegalArgumentException("'" + url + "' is not an absolute URL.");
    }
  }

  public String getScheme()
  {
    return uri.getScheme();
  }

  /** The host, with its port when the URL gives one. */
  public String getHost()
  {
    return uri.getPort() < 0 ? uri.getHost() : uri.getHost() + ":" + uri.getPort();
  }
}
