package CalroVia;

/**
 * The readers of the columns DelegatingResultSet sets apart (DATE, TIME, TIMESTAMP). No reader of
 * their own is known: their values are converted like the others', by a ColumnTypeAdapter.
 */
public class LobColumnReaders
{
  public static ColumnReader create( Connection2 connection, ColumnInfo column ) throws ServiceException
  {
    return ColumnTypeAdapter.create( connection, column );
  }
}
