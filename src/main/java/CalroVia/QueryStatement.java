package CalroVia;

import java.util.List;

/**
 * A query whose rows are read a page at a time (QueryPageBuffer through PageTokenSource): each
 * page is asked for by the token the page before it gave; it also keeps the properties its
 * readers share (QueryPageBuffer.PAGE_BUFFER_NAME: the buffer its pages go to).
 */
public interface QueryStatement
{
  public String getQueryText();

  /** The rows of the page of the given token; null asks for the first page. */
  public List<ChoiceRecord> readPage( String token ) throws Exception;

  /** The token of the page after the one read last; null when that was the last page. */
  public String getNextToken();

  public void setProperty( String name, Object value );

  public Object getProperty( String name );
}
