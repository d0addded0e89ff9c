package CalroVia;

/**
 * A cookie as a Set-Cookie value gives it: "name=value; Path=/; ...".
 */
public class Cookie
{
  private final String name;
  private final String value;

  public Cookie(String name, String value)
  {
    this.name = name;
    this.value = value;
  }

  /** The cookie of a "name=value; attributes" text, or null when it has no '='. */
  public static Cookie parse(String text)
  {
    int semi = text.indexOf(';');
    String pair = semi < 0 ? text : text.substring(0, semi);
    int eq = pair.indexOf('=');
    return eq <= 0 ? null : new Cookie(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
  }

  public String getName()
  {
    return name;
  }

  public String getValue()
  {
    return value;
  }
}
