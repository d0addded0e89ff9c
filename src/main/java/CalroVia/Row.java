package CalroVia;

/**
 * A row a row set hands out whole, as one value (SimpleRowSet's first column).
 */
public interface Row
{
}
