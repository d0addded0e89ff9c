package CalroVia;

import java.util.Hashtable;
import java.util.List;

/**
 * Reads the pages of a QueryStatement, one token after the other, into the page buffer the
 * statement holds (QueryPageBuffer.PAGE_BUFFER_NAME): getRecords reads the page of the current
 * token, fetchNextPage moves to the next token.
 */
public class PageTokenSource
{
  private final QueryStatement statement;
  private String token;
  private List<ChoiceRecord> records;
  private Exception error;

  /**
   * The context, properties, options, error listener, tag and index are those of the query's
   * reader; the pages are the statement's.
   */
  public PageTokenSource( QueryContext context, Connection2 connection, QueryStatement statement, Hashtable properties,
                          QueryOptions options, ErrorListener errorListener, Object tag, int index )
  {
    this.statement = statement;
  }

  /** Starts at the first page. */
  public void start()
  {
    token = null;
    records = null;
  }

  /**
   * Reads the page of the current token, once, into the statement's page buffer.
   *
   * @return the rows of the page
   */
  public List<ChoiceRecord> getRecords() throws Exception
  {
    if (records == null) {
      try {
        records = statement.readPage( token );
        ( (BoundedPageBuffer) statement.getProperty( QueryPageBuffer.PAGE_BUFFER_NAME ) ).add( new Page( records ) );
      }
      catch (Exception e) {
        records = null;
        error = e;
        throw e;
      }
    }
    return records;
  }

  /** @return whether there is a next page; it becomes the current one */
  public boolean fetchNextPage()
  {
    token = statement.getNextToken();
    records = null;
    return token != null;
  }

  public String getQueryText()
  {
    return statement.getQueryText();
  }

  public List<ChoiceRecord> getAuxRecords() throws Exception
  {
    throw ErrorFactory2.create( ErrorFactory.newErrorBuilder( "Feature is not supported." ).build() );
  }

  public QueryStats getStats() throws Exception
  {
    throw ErrorFactory2.create( ErrorFactory.newErrorBuilder( "Feature is not supported." ).build() );
  }

  /** The error reading a page ended with, or null. */
  public Exception getError()
  {
    return error;
  }

  public void close()
  {
    records = null;
  }
}
