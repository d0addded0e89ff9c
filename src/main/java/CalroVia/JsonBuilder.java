package CalroVia;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a JSON document (a request body) value by value, each value given by its path from
 * the document root /json: "/json/short_description", "/json/rest_requests[0]/headers[1]/name".
 * Objects and arrays on the way are made as needed, unless auto-create is turned off.
 */
public class JsonBuilder
{
  private LinkedHashMap<String, Object> root = new LinkedHashMap<String, Object>();
  private boolean autoCreate = true;

  /** A value that is written into the document as it is. */
  private static class Raw
  {
    final String text;

    Raw(String text)
    {
      this.text = text;
    }
  }

  public void setAutoCreate(boolean autoCreate)
  {
    this.autoCreate = autoCreate;
  }

  public void clear()
  {
    root = new LinkedHashMap<String, Object>();
  }

  /**
   * Sets the value at the path.
   * @param type an AggregateType: STRING and NONE make a JSON string, NUMBER and BOOLEAN a bare
   *             number or boolean, AGGREGATE puts the value in as JSON text; a null value is null
   */
  public void put(String path, String value, int type) throws ServiceException
  {
    String[] steps = StringUtils.split(StringUtils.trim(path), '/');
    ArrayList<String> parts = new ArrayList<String>();
    for (String step : steps)
    {
      if (!StringUtils.isNullOrEmpty(step))
      {
        parts.add(step);
      }
    }
    if (parts.size() < 2 || !StringUtils.equals(parts.get(0), "json"))
    {
      throw new ServiceException("JsonBuilder", "The path '" + path + "' does not name a value under /json.");
    }
    Object node = root;
    for (int i = 1; i < parts.size(); i++)
    {
      boolean last = i == parts.size() - 1;
      String part = parts.get(i);
      String name = part;
      int index = -1;
      int open = part.indexOf('[');
      if (open > 0 && part.endsWith("]"))
      {
        name = part.substring(0, open);
        index = StringUtils.toInt(part.substring(open + 1, part.length() - 1), -1);
        if (index < 0)
        {
          throw new ServiceException("JsonBuilder", "The path '" + path + "' has a bad index.");
        }
      }
      Map<String, Object> object = asObject(node, path);
      if (index < 0)
      {
        if (last)
        {
          object.put(name, toJson(value, type));
        }
        else
        {
          node = child(object, name, path);
        }
        continue;
      }
      Object list = object.get(name);
      if (list == null)
      {
        if (!autoCreate)
        {
          throw new ServiceException("JsonBuilder", "The path '" + path + "' names an array that does not exist.");
        }
        list = new ArrayList<Object>();
        object.put(name, list);
      }
      if (!(list instanceof ArrayList))
      {
        throw new ServiceException("JsonBuilder", "The path '" + path + "' indexes a value that is not an array.");
      }
      @SuppressWarnings("unchecked")
      ArrayList<Object> items = (ArrayList<Object>) list;
      while (items.size() <= index)
      {
        items.add(null);
      }
      if (last)
      {
        items.set(index, toJson(value, type));
      }
      else
      {
        if (items.get(index) == null)
        {
          items.set(index, new LinkedHashMap<String, Object>());
        }
        node = items.get(index);
      }
    }
  }

  @SuppressWarnings("unchecked")
  private static Map<String, Object> asObject(Object node, String path) throws ServiceException
  {
    if (!(node instanceof Map))
    {
      throw new ServiceException("JsonBuilder", "The path '" + path + "' goes through a value that is not an object.");
    }
    return (Map<String, Object>) node;
  }

  private Object child(Map<String, Object> object, String name, String path) throws ServiceException
  {
    Object node = object.get(name);
    if (node == null)
    {
      if (!autoCreate)
      {
        throw new ServiceException("JsonBuilder", "The path '" + path + "' names an object that does not exist.");
      }
      node = new LinkedHashMap<String, Object>();
      object.put(name, node);
    }
    return node;
  }

  private static Raw toJson(String value, int type)
  {
    if (value == null)
    {
      return new Raw("null");
    }
    switch (type)
    {
      case AggregateType.NUMBER:
        return new Raw(StringUtils.isBlank(value) ? "null" : value.trim());
      case AggregateType.BOOLEAN:
        return new Raw(StringUtils.toBoolean(value, false) ? "true" : "false");
      case AggregateType.AGGREGATE:
        return new Raw(StringUtils.isBlank(value) ? "null" : value);
      default:
        return new Raw("\"" + StringUtils.escapeJson(value) + "\"");
    }
  }

  /**
   * @return the document under /json as JSON text
   */
  @Override
  public String toString()
  {
    StringBuilder out = new StringBuilder();
    write(out, root);
    return out.toString();
  }

  private static void write(StringBuilder out, Object node)
  {
    if (node == null)
    {
      out.append("null");
    }
    else if (node instanceof Raw)
    {
      out.append(((Raw) node).text);
    }
    else if (node instanceof Map)
    {
      out.append('{');
      boolean first = true;
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet())
      {
        if (!first)
        {
          out.append(',');
        }
        first = false;
        out.append('"').append(StringUtils.escapeJson(String.valueOf(entry.getKey()))).append("\":");
        write(out, entry.getValue());
      }
      out.append('}');
    }
    else
    {
      out.append('[');
      boolean first = true;
      for (Object item : (ArrayList<?>) node)
      {
        if (!first)
        {
          out.append(',');
        }
        first = false;
        write(out, item);
      }
      out.append(']');
    }
  }
}
