package CalroVia;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a system table (MetaTableBase): its records, each read into the table's columns
 * by name (a column the record does not have is null).
 */
class TableResult extends RowList
{
  public TableResult(ColumnDefinition2[] columns, List<ChoiceRecord> rows)
  {
    super(columns, values(columns, rows));
  }

  private static List<Object[]> values(ColumnDefinition2[] columns, List<ChoiceRecord> rows)
  {
    List<Object[]> values = new ArrayList<Object[]>();
    for (ChoiceRecord row : rows)
    {
      Object[] value = new Object[columns.length];
      for (int i = 0; i < columns.length; i++)
      {
        value[i] = row.getValue(columns[i].getName());
      }
      values.add(value);
    }
    return values;
  }
}
