package CalroVia;

/**
 * What a query read page by page runs in (handed to QueryPageBuffer and its PageTokenSource).
 */
public interface QueryContext
{
}
