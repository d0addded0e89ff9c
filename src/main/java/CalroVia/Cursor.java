package CalroVia;

/**
 * The rows an operation run through the context (DataConnection.getResultSet) gives back,
 * read a page at a time: each writeNext writes the next row to a context's output.
 */
public interface Cursor {

  public void setBufferSize(int size);
  public boolean hasNext() throws ServiceException;
  public void writeNext(DataConnection context) throws ServiceException;
}
