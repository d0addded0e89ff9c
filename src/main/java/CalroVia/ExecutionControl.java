package CalroVia;

/**
 * Receives the rows a plan node gives (JoinExecutor).
 */
public interface ExecutionControl
{
  void addRow(ChoiceRecord row);
}
