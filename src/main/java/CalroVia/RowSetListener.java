package CalroVia;

/**
 * What a RowSet tells about its rows as they are read (RowSet.setListener).
 */
public interface RowSetListener
{
}
