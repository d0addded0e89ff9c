package CalroVia;

import java.util.regex.Pattern;

/**
 * A compiled regular expression. The flags are those of .NET's RegexOptions: 1 IgnoreCase,
 * 2 Multiline, 4 ExplicitCapture (only named groups capture, which is how Java's named
 * groups are read anyway), 16 Singleline.
 */
public class RegexPattern
{
  private final Pattern pattern;

  public RegexPattern(String regex, int flags)
  {
    int javaFlags = 0;
    if ((flags & 1) != 0) javaFlags |= Pattern.CASE_INSENSITIVE;
    if ((flags & 2) != 0) javaFlags |= Pattern.MULTILINE;
    if ((flags & 16) != 0) javaFlags |= Pattern.DOTALL;
    this.pattern = Pattern.compile(regex, javaFlags);
  }

  public RegexMatcher matcher(String input)
  {
    return new RegexMatcher(pattern.matcher(input == null ? "" : input));
  }
}
