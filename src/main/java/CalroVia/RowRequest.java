package CalroVia;

/**
 * A request for a row of a cache node.
 */
class RowRequest
{
}
