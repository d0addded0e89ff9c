package CalroVia;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a JSON document written into it and, at finish, pushes its rows: the document is
 * the element "json", so the array "result" of the response is at "/json/result". Nested
 * objects are flattened into "_"-joined names and arrays go out as their JSON text
 * (RuntimeContext.FLAT); the subclasses read them otherwise.
 */
public class JsonStreamWriter extends DocumentResultWriter
{
  public JsonStreamWriter(DataConnection settings) throws ServiceException
  {
    super(settings);
  }

  public JsonStreamWriter(DataConnection settings, boolean autoStart) throws ServiceException
  {
    super(settings, autoStart);
  }

  /**
   * Pushes the rows of the parsed document.
   */
  @Override
  protected void pushDocument(Object document) throws ServiceException
  {
    context.pushTree(this, "/json", document, mode, null);
  }

  /**
   * Parses JSON text into Map (names in order), List, String values and null.
   */
  @Override
  protected Object parse(String text) throws ServiceException
  {
    JsonText json = new JsonText(text);
    try
    {
      json.skipSpace();
      Object value = json.readValue();
      json.skipSpace();
      if (json.pos < text.length()) {
        throw json.error();
      }
      return value;
    }
    catch (IndexOutOfBoundsException e)
    {
      throw json.error();
    }
  }

  private static class JsonText
  {
    private final String text;
    private int pos = 0;

    JsonText(String text)
    {
      this.text = text;
    }

    ServiceException error()
    {
      return new ServiceException(null, StringUtils.format("{0} Expected json, but could not parse the response.", "Invalid JSON markup.")
        + " Position " + pos + ".");
    }

    void skipSpace()
    {
      while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
        pos++;
      }
    }

    Object readValue() throws ServiceException
    {
      char c = text.charAt(pos);
      if (c == '{')
      {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        pos++;
        skipSpace();
        if (text.charAt(pos) == '}') {
          pos++;
          return map;
        }
        while (true)
        {
          skipSpace();
          if (text.charAt(pos) != '"') {
            throw error();
          }
          String name = readString();
          skipSpace();
          if (text.charAt(pos++) != ':') {
            throw error();
          }
          skipSpace();
          map.put(name, readValue());
          skipSpace();
          c = text.charAt(pos++);
          if (c == '}') {
            return map;
          }
          if (c != ',') {
            throw error();
          }
        }
      }
      if (c == '[')
      {
        List<Object> list = new ArrayList<Object>();
        pos++;
        skipSpace();
        if (text.charAt(pos) == ']') {
          pos++;
          return list;
        }
        while (true)
        {
          skipSpace();
          list.add(readValue());
          skipSpace();
          c = text.charAt(pos++);
          if (c == ']') {
            return list;
          }
          if (c != ',') {
            throw error();
          }
        }
      }
      if (c == '"') {
        return readString();
      }
      int start = pos;
      while (pos < text.length() && "{}[],: \t\r\n".indexOf(text.charAt(pos)) < 0) {
        pos++;
      }
      String literal = text.substring(start, pos);
      if (literal.equals("null")) {
        return null;
      }
      if (literal.equals("true") || literal.equals("false") || literal.matches("-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?")) {
        return literal;
      }
      pos = start;
      throw error();
    }

    String readString() throws ServiceException
    {
      StringBuilder sb = new StringBuilder();
      pos++;
      while (true)
      {
        char c = text.charAt(pos++);
        if (c == '"') {
          return sb.toString();
        }
        if (c != '\\') {
          sb.append(c);
          continue;
        }
        c = text.charAt(pos++);
        switch (c)
        {
          case 'b': sb.append('\b'); break;
          case 'f': sb.append('\f'); break;
          case 'n': sb.append('\n'); break;
          case 'r': sb.append('\r'); break;
          case 't': sb.append('\t'); break;
          case 'u':
            try {
              sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
            } catch (NumberFormatException e) {
              throw error();
            }
            pos += 4;
            break;
          default: sb.append(c);
        }
      }
    }
  }
}
