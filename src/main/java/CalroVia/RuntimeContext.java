package CalroVia;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The grid a ResultWriter fills: it turns a parsed document (a tree of Map objects with their
 * names in order, List arrays and String values, null for none) into rows and pushes each
 * row into the operation's context as its outputs (DataConnection.setOutputValue, then commit).
 * A row is the element at one of the writer's repeat element paths; inside it, the names of
 * nested elements are joined with "_" (caller_id {value, link} gives caller_id_value and
 * caller_id_link), the writer's element and aggregate names rename a path's value, and an
 * array is read by the mode: as its text (FLAT), element by element with "_1", "_2", ... after
 * the name (INDEXED), or as one row per element (FLATTEN, and any path of the writer's
 * sub-repeat elements). AGGREGATES keeps every nested element as its text.
 */
public class RuntimeContext
{
  public static final int FLAT = 0;
  public static final int INDEXED = 1;
  public static final int AGGREGATES = 2;
  public static final int FLATTEN = 3;

  private final DataConnection settings;

  public RuntimeContext(DataConnection settings)
  {
    this.settings = settings;
  }

  /**
   * Pushes one row into the context.
   */
  public void push(Map<String, String> row) throws ServiceException
  {
    for (Map.Entry<String, String> field : row.entrySet()) {
      settings.setOutputValue(field.getKey(), field.getValue());
    }
    settings.commit();
  }

  /**
   * Pushes the rows of the document found under the path.
   * @param nameMapping array path -> the name its elements go out under (may be null).
   */
  public void pushTree(ResultWriter writer, String path, Object node, int mode, Map nameMapping) throws ServiceException
  {
    Map<String, String> outside = new LinkedHashMap<String, String>();
    walk(writer, path, node, mode, nameMapping, outside);
    if (!outside.isEmpty()) {
      push(outside);
    }
  }

  private void walk(ResultWriter writer, String path, Object node, int mode, Map nameMapping, Map<String, String> outside) throws ServiceException
  {
    // a repeat path may end in "*": each element under the path before it (/json/result/columns/*)
    if (writer.repeatElementPaths.contains(path) || writer.repeatElementPaths.contains(path.substring(0, path.lastIndexOf('/') + 1) + "*"))
    {
      if (node instanceof List) {
        for (Object element : (List) node) {
          pushRows(writer, path, element, mode, nameMapping);
        }
      } else {
        pushRows(writer, path, node, mode, nameMapping);
      }
      return;
    }
    if (writer.elementNames.containsKey(path)) {
      outside.put((String) writer.elementNames.get(path), textOf(node));
    }
    if (node instanceof Map) {
      for (Map.Entry<?, ?> child : ((Map<?, ?>) node).entrySet()) {
        walk(writer, path + "/" + child.getKey(), child.getValue(), mode, nameMapping, outside);
      }
    } else if (node instanceof List) {
      for (Object element : (List) node) {
        walk(writer, path, element, mode, nameMapping, outside);
      }
    }
  }

  private void pushRows(ResultWriter writer, String path, Object node, int mode, Map nameMapping) throws ServiceException
  {
    LinkedHashMap<String, String> row = new LinkedHashMap<String, String>();
    if (writer.repeatElementName != null) {
      row.put(writer.repeatElementName, path.substring(path.lastIndexOf('/') + 1));
    }
    List<Object[]> subRepeats = new ArrayList<Object[]>();
    if (node instanceof Map || node instanceof List) {
      addFields(writer, row, path, "", node, mode, nameMapping, subRepeats);
    } else {
      addFields(writer, row, path, path.substring(path.lastIndexOf('/') + 1), node, mode, nameMapping, subRepeats);
    }
    if (subRepeats.isEmpty()) {
      push(row);
      return;
    }
    // one row per element of the first repeating array, the other arrays as their text
    for (int i = 1; i < subRepeats.size(); i++) {
      row.put((String) subRepeats.get(i)[0], textOf(subRepeats.get(i)[2]));
    }
    Object[] sub = subRepeats.get(0);
    for (Object element : (List) sub[2])
    {
      LinkedHashMap<String, String> subRow = new LinkedHashMap<String, String>(row);
      List<Object[]> nested = new ArrayList<Object[]>();
      addFields(writer, subRow, (String) sub[1], (String) sub[0], element, mode == FLATTEN ? FLAT : mode, nameMapping, nested);
      for (Object[] inner : nested) {
        subRow.put((String) inner[0], textOf(inner[2]));
      }
      push(subRow);
    }
  }

  private void addFields(ResultWriter writer, Map<String, String> row, String path, String name, Object node, int mode, Map nameMapping, List<Object[]> subRepeats)
  {
    if (writer.aggregateNames.containsKey(path))
    {
      row.put((String) writer.aggregateNames.get(path), textOf(node));
      return;
    }
    if (writer.elementNames.containsKey(path) && !(node instanceof List))
    {
      row.put((String) writer.elementNames.get(path), textOf(node));
      return;
    }
    if (node instanceof Map && (mode != AGGREGATES || name.length() == 0))
    {
      for (Map.Entry<?, ?> child : ((Map<?, ?>) node).entrySet()) {
        String key = String.valueOf(child.getKey());
        addFields(writer, row, path + "/" + key, name.length() == 0 ? key : name + "_" + key, child.getValue(), mode, nameMapping, subRepeats);
      }
    }
    else if (node instanceof List && mode != AGGREGATES)
    {
      List list = (List) node;
      if (nameMapping != null && nameMapping.containsKey(path)) {
        name = (String) nameMapping.get(path);
      }
      boolean ofObjects = !list.isEmpty() && list.get(0) instanceof Map;
      if (ofObjects && (mode == FLATTEN || writer.subRepeatElements.contains(path))) {
        subRepeats.add(new Object[] { name, path, list });
      } else if (mode == INDEXED) {
        for (int i = 0; i < list.size(); i++) {
          addFields(writer, row, path, name + "_" + (i + 1), list.get(i), mode, nameMapping, subRepeats);
        }
      } else {
        row.put(name, textOf(node));
      }
    }
    else
    {
      row.put(name, textOf(node));
    }
  }

  /**
   * The text of a value, or of a nested element as JSON.
   */
  public static String textOf(Object node)
  {
    if (node == null) {
      return "";
    }
    if (node instanceof String) {
      return (String) node;
    }
    StringBuilder sb = new StringBuilder();
    appendJson(sb, node);
    return sb.toString();
  }

  private static void appendJson(StringBuilder sb, Object node)
  {
    if (node instanceof Map)
    {
      sb.append('{');
      boolean first = true;
      for (Map.Entry<?, ?> child : ((Map<?, ?>) node).entrySet()) {
        sb.append(first ? "" : ",");
        appendString(sb, String.valueOf(child.getKey()));
        sb.append(':');
        appendJson(sb, child.getValue());
        first = false;
      }
      sb.append('}');
    }
    else if (node instanceof List)
    {
      sb.append('[');
      for (int i = 0; i < ((List) node).size(); i++) {
        sb.append(i == 0 ? "" : ",");
        appendJson(sb, ((List) node).get(i));
      }
      sb.append(']');
    }
    else if (node == null)
    {
      sb.append("null");
    }
    else
    {
      appendString(sb, String.valueOf(node));
    }
  }

  private static void appendString(StringBuilder sb, String value)
  {
    sb.append('"');
    for (char c : value.toCharArray())
    {
      switch (c)
      {
        case '"': sb.append("\\\""); break;
        case '\\': sb.append("\\\\"); break;
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        case '\t': sb.append("\\t"); break;
        default:
          if (c < 0x20) {
            sb.append(String.format("\\u%04x", (int) c));
          } else {
            sb.append(c);
          }
      }
    }
    sb.append('"');
  }
}
