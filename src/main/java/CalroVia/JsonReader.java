package CalroVia;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a JSON document by paths of the form $['name'][index]['name']: load the text, select a
 * path, then read the value there (getValue) or the length of the array there (size).
 */
public class JsonReader
{
  private boolean lenient;
  private String text;
  private int pos;
  private Object root;
  private Object current;
  private ServiceException loadError;

  /** Lenient: text after the document is ignored. */
  public void setLenient(boolean lenient)
  {
    this.lenient = lenient;
  }

  public void load(String json)
  {
    text = json == null ? "" : json;
    pos = 0;
    root = null;
    loadError = null;
    try
    {
      root = value();
      skipSpace();
      if (!lenient && pos < text.length())
      {
        throw error("text after the document");
      }
    }
    catch (ServiceException e)
    {
      loadError = e;
    }
    current = root;
  }

  /** Fails when the text loaded is not a JSON document. */
  public void validate() throws ServiceException
  {
    if (loadError != null)
    {
      throw loadError;
    }
  }

  public boolean exists(String path)
  {
    return find(path) != MISSING;
  }

  public void select(String path)
  {
    current = find(path);
  }

  /** The number of items of the array (or members of the object) selected; 0 for a value. */
  public int size()
  {
    return current instanceof List ? ((List) current).size() : current instanceof Map ? ((Map) current).size() : 0;
  }

  /** The value selected as text (null for JSON null or nothing). */
  public String getValue()
  {
    return current == MISSING || current == null ? null : String.valueOf(current);
  }

  private static final Object MISSING = new Object();

  private Object find(String path)
  {
    Object node = root;
    java.util.regex.Matcher step = java.util.regex.Pattern.compile("\\[(?:'((?:[^'\\\\]|\\\\.)*)'|(\\d+))\\]").matcher(path);
    while (step.find())
    {
      if (step.group(1) != null && node instanceof Map && ((Map) node).containsKey(step.group(1)))
      {
        node = ((Map) node).get(step.group(1));
      }
      else if (step.group(2) != null && node instanceof List && Integer.parseInt(step.group(2)) < ((List) node).size())
      {
        node = ((List) node).get(Integer.parseInt(step.group(2)));
      }
      else
      {
        return MISSING;
      }
    }
    return node;
  }

  private Object value() throws ServiceException
  {
    skipSpace();
    if (pos >= text.length())
    {
      throw error("end of the text");
    }
    char c = text.charAt(pos);
    if (c == '{')
    {
      Map<String, Object> map = new LinkedHashMap<String, Object>();
      pos++;
      skipSpace();
      if (peek() == '}')
      {
        pos++;
        return map;
      }
      while (true)
      {
        skipSpace();
        String name = string();
        skipSpace();
        expect(':');
        map.put(name, value());
        skipSpace();
        if (peek() == ',')
        {
          pos++;
          continue;
        }
        expect('}');
        return map;
      }
    }
    if (c == '[')
    {
      List<Object> list = new ArrayList<Object>();
      pos++;
      skipSpace();
      if (peek() == ']')
      {
        pos++;
        return list;
      }
      while (true)
      {
        list.add(value());
        skipSpace();
        if (peek() == ',')
        {
          pos++;
          continue;
        }
        expect(']');
        return list;
      }
    }
    if (c == '"')
    {
      return string();
    }
    int start = pos;
    while (pos < text.length() && "{}[],: \t\r\n\"".indexOf(text.charAt(pos)) < 0)
    {
      pos++;
    }
    String word = text.substring(start, pos);
    if (word.equals("null"))
    {
      return null;
    }
    if (word.equals("true") || word.equals("false") || word.matches("-?\\d+(\\.\\d+)?([eE][-+]?\\d+)?"))
    {
      return word;
    }
    throw error("'" + word + "'");
  }

  private String string() throws ServiceException
  {
    expect('"');
    StringBuilder b = new StringBuilder();
    while (pos < text.length() && text.charAt(pos) != '"')
    {
      char c = text.charAt(pos++);
      if (c == '\\' && pos < text.length())
      {
        char e = text.charAt(pos++);
        switch (e)
        {
          case 'n': b.append('\n'); break;
          case 't': b.append('\t'); break;
          case 'r': b.append('\r'); break;
          case 'b': b.append('\b'); break;
          case 'f': b.append('\f'); break;
          case 'u':
            try
            {
              b.append((char) Integer.parseInt(text.substring(pos, Math.min(pos + 4, text.length())), 16));
            }
            catch (NumberFormatException x)
            {
              throw error("four hex digits expected");
            }
            pos += 4; break;
          default: b.append(e);
        }
      }
      else
      {
        b.append(c);
      }
    }
    expect('"');
    return b.toString();
  }

  private char peek()
  {
    return pos < text.length() ? text.charAt(pos) : 0;
  }

  private void expect(char c) throws ServiceException
  {
    if (peek() != c)
    {
      throw error("'" + c + "' expected");
    }
    pos++;
  }

  private void skipSpace()
  {
    while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
    {
      pos++;
    }
  }

  private ServiceException error(String what)
  {
    return new ServiceException("JsonReader", "Invalid JSON at position " + pos + ": " + what + ".");
  }
}
