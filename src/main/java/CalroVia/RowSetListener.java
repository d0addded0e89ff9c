package CalroVia;

/**
 * What a RowSet tells about its rows as they are read (RowSet.setListener).
 */
public interface RowSetListener
{
  /** A value of the row being read. */
  public void handleValue(Object value) throws Exception;

  /** The token of the result's next page: the rows after these start there. */
  public void setNextToken(NextToken nextToken) throws Exception;
}
