package CalroVia;

import java.util.regex.Matcher;

/**
 * The matches of a RegexPattern in one input.
 */
public class RegexMatcher
{
  private final Matcher matcher;

  public RegexMatcher(Matcher matcher)
  {
    this.matcher = matcher;
  }

  public boolean find()
  {
    return matcher.find();
  }

  public String group(String name)
  {
    return matcher.group(name);
  }
}
