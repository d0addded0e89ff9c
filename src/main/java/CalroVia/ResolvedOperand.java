package CalroVia;

import java.util.ArrayList;

/**
 * One side of a comparison, resolved against the table's columns: the column of a field
 * and its name on the server, or the value(s) of a literal and their kind.
 */
public class ResolvedOperand
{
  public String name;
  public ColumnInfo field;
  public String value;
  public ArrayList<String> values = new ArrayList<String>();
  public ValueType kind;

  public String getName()
  {
    return name;
  }

  public ColumnInfo getField()
  {
    return field;
  }

  public ArrayList<String> getValues()
  {
    return values;
  }

  public ValueType getKind()
  {
    return kind;
  }
}
