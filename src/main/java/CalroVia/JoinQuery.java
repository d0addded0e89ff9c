package CalroVia;

import java.util.ArrayList;

/**
 * A SELECT that joins tables to its base table, with the HAVING condition of its grouping.
 * (AbstractTableSource.countRows calls it JoinStatement.)
 */
public class JoinQuery extends SelectStatement
{
  private final FieldDefinition baseTable;
  private final ArrayList<JoinPair> joinPairs;
  private final QueryResultSet select;

  public JoinQuery(String source, FieldDefinition baseTable, ArrayList<JoinPair> joinPairs, QueryResultSet select)
  {
    super(source);
    this.baseTable = baseTable;
    this.joinPairs = joinPairs;
    this.select = select;
  }

  public FieldDefinition getBaseTable()
  {
    return baseTable;
  }

  public ArrayList<JoinPair> getJoinPairs()
  {
    return joinPairs;
  }

  /**
   * @return the HAVING condition, or null
   */
  public QueryResultSet getSelect()
  {
    return select;
  }
}
