package CalroVia;

/**
 * An XML namespace declared on an item: written "prefix:uri" (e.g. "rss:http://purl.org/rss/1.0/").
 */
public class NamespaceInfo {

  public String prefix;
  public String uri;

  public NamespaceInfo(String declaration) throws SourceLocationException {
    int colon = declaration.indexOf(':');
    if (colon <= 0 || colon == declaration.length() - 1) {
      throw new SourceLocationException("ns", "Invalid namespace: " + declaration, null);
    }
    prefix = declaration.substring(0, colon);
    uri = declaration.substring(colon + 1);
  }
}
