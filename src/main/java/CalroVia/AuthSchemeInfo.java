package CalroVia;

/**
 * An AuthScheme of AuthTypeRegistry: its name, whether the user signs in interactively (in a
 * browser), and the connection property that names where its tokens are kept.
 */
public class AuthSchemeInfo
{
  private final String name;
  private final boolean interactive;
  private final String location;

  public AuthSchemeInfo(String name, boolean interactive, String location)
  {
    this.name = name;
    this.interactive = interactive;
    this.location = location;
  }

  public String getName()
  {
    return name;
  }

  public boolean isInteractive()
  {
    return interactive;
  }

  public String getLocation()
  {
    return location;
  }
}
