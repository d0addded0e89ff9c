package CalroVia;

import java.util.List;

/**
 * A source of rows for the engine's plan nodes (the sides of a join).
 */
public interface RowSource
{
  List<ChoiceRecord> getRows() throws Exception;
}
