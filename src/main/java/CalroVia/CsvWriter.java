package CalroVia;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads CSV text written into it and, at finish, pushes one row per line: the values under
 * the column names given, or under the names of the first line when none are given.
 * Values may be quoted with '"' ("" inside quotes is one '"').
 */
public class CsvWriter extends BufferedResultWriter
{
  private final String[] columnNames;

  public CsvWriter(DataConnection settings, String[] columnNames) throws ServiceException
  {
    super(settings);
    this.columnNames = columnNames;
  }

  @Override
  public String getMimeType()
  {
    return "text/csv";
  }

  @Override
  public void finish() throws ServiceException
  {
    List<List<String>> lines = parse(buffer.toString());
    String[] names = columnNames;
    int first = 0;
    if (names == null)
    {
      if (lines.isEmpty()) {
        return;
      }
      names = lines.get(0).toArray(new String[0]);
      first = 1;
    }
    openContext();
    for (int i = first; i < lines.size(); i++)
    {
      LinkedHashMap<String, String> row = new LinkedHashMap<String, String>();
      List<String> values = lines.get(i);
      for (int j = 0; j < names.length; j++) {
        row.put(names[j], j < values.size() ? values.get(j) : "");
      }
      context.push(row);
    }
  }

  private static List<List<String>> parse(String text)
  {
    List<List<String>> lines = new ArrayList<List<String>>();
    List<String> line = new ArrayList<String>();
    StringBuilder value = new StringBuilder();
    boolean quoted = false;
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      if (quoted)
      {
        if (c == '"' && i + 1 < text.length() && text.charAt(i + 1) == '"') {
          value.append('"');
          i++;
        } else if (c == '"') {
          quoted = false;
        } else {
          value.append(c);
        }
      }
      else if (c == '"') {
        quoted = true;
      }
      else if (c == ',') {
        line.add(value.toString());
        value.setLength(0);
      }
      else if (c == '\n' || c == '\r')
      {
        if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') {
          i++;
        }
        line.add(value.toString());
        value.setLength(0);
        lines.add(line);
        line = new ArrayList<String>();
      }
      else {
        value.append(c);
      }
    }
    if (value.length() > 0 || !line.isEmpty()) {
      line.add(value.toString());
      lines.add(line);
    }
    return lines;
  }
}
