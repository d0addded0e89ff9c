package CalroVia;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The base of a file provider: it makes the folder, file and item entries of its listings
 * (Fo, Fi, I), keeps them, hands its events on (TransferListener), and holds its settings: the
 * Google project and the OAuth Authorization header value, and any other setting by name.
 */
public abstract class AbstractFileProvider<Fo, Fi, I> implements TransferListener
{
  /** Whether the provider resolves settings of its own before the ones of this base. */
  protected boolean providerSpecific;

  private String googleProjectId = "";
  private String oauthAuthorization = "";
  private final Hashtable<String, String> settings = new Hashtable<String, String>();

  /**
   * @param session the host the provider works for
   * @param config the host's configuration
   * @param kind the kind of provider (0: one of its own)
   */
  protected AbstractFileProvider(Object session, Object config, int kind)
  {
  }

  protected abstract I createItemInfo();

  protected abstract Fi createFileInfo();

  protected abstract Fo createFolderInfo();

  protected abstract Vector getFolders();

  protected abstract Vector getFiles();

  protected abstract Vector getItems();

  /**
   * Reads or sets a setting kept by name (in any case).
   *
   * @return the value read, or "" when the setting was set
   */
  protected String resolveProperty(ConfigProperties property) throws CodecException
  {
    String name = property.getName().toLowerCase();
    if (property.isGet())
    {
      return settings.containsKey(name) ? settings.get(name) : "";
    }
    settings.put(name, property.getValue());
    return "";
  }

  public String getGoogleProjectId()
  {
    return googleProjectId;
  }

  public void setGoogleProjectId(String value)
  {
    googleProjectId = value;
  }

  /** The Authorization header value of the requests ("Bearer token"). */
  public String getOAuthAuthorization()
  {
    return oauthAuthorization;
  }

  public void setOAuthAuthorization(String value)
  {
    oauthAuthorization = value;
  }
}
