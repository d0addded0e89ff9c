package CalroVia;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * Runs a full outer join: each left row with each right row of an equal key (keys compared by the
 * comparator, as text when there is none; a null key matches nothing), then the left rows without a
 * match and the right rows without one, alone. A joined row has the left row's columns and those of
 * the right row the left one does not have. An error reading a side goes to the errors, and no row comes.
 */
public class JoinExecutor
{
  private final Comparator<String> keyOrder;
  private final List<Exception> errors;

  public JoinExecutor(Comparator<String> keyOrder, List<Exception> errors)
  {
    this.keyOrder = keyOrder;
    this.errors = errors;
  }

  public void execute(Statement2 stmt, RowSource input, ExecutionControl cntl)
  {
    try
    {
      run(stmt, input.getRows(), stmt.getRight().getRows(), cntl);
    }
    catch (Exception e)
    {
      errors.add(e);
    }
  }

  private void run(Statement2 stmt, List<ChoiceRecord> left, List<ChoiceRecord> right, ExecutionControl cntl) throws ServiceException
  {
    TreeMap<String, List<ChoiceRecord>> rightByKey = new TreeMap<String, List<ChoiceRecord>>(keyOrder);
    for (ChoiceRecord row : right)
    {
      if (row.getValue(stmt.getRightKey()) != null)
      {
        rightByKey.computeIfAbsent(row.getValue(stmt.getRightKey()), k -> new ArrayList<ChoiceRecord>()).add(row);
      }
    }
    IdentityHashMap<ChoiceRecord, Boolean> matched = new IdentityHashMap<ChoiceRecord, Boolean>();
    for (ChoiceRecord row : left)
    {
      String key = row.getValue(stmt.getLeftKey());
      List<ChoiceRecord> matches = key == null ? null : rightByKey.get(key);
      if (matches == null)
      {
        cntl.addRow(join(row, null));
        continue;
      }
      for (ChoiceRecord match : matches)
      {
        matched.put(match, Boolean.TRUE);
        cntl.addRow(join(row, match));
      }
    }
    for (ChoiceRecord row : right)
    {
      if (!matched.containsKey(row))
      {
        cntl.addRow(join(null, row));
      }
    }
  }

  private static ChoiceRecord join(ChoiceRecord left, ChoiceRecord right) throws ServiceException
  {
    MapRecord row = new MapRecord();
    for (ChoiceRecord side : new ChoiceRecord[] { left, right })
    {
      for (String name : side == null ? new String[0] : side.getNames())
      {
        if (side == left || row.getValue(name) == null)
        {
          row.setValue(name, side.getValue(name));
        }
      }
    }
    return row;
  }
}
