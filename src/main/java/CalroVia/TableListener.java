package CalroVia;

/**
 * Told when a table's row is read.
 */
public interface TableListener {
   void onTableReady(ServiceTable source) throws ServiceException;
}
