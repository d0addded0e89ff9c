package CalroVia;

import java.sql.ResultSet;

/**
 * What a Command gives back: the rows of a query, or the number of rows a statement changed.
 */
class CommandResult {
  private final ResultSet rows;
  private final int updateCount;

  public CommandResult(ResultSet rows, int updateCount) {
    this.rows = rows;
    this.updateCount = updateCount;
  }

  /** The rows, or null when the statement returns none. */
  public ResultSet getRows() {
    return rows;
  }

  public int getUpdateCount() {
    return updateCount;
  }
}
