package CalroVia;

/**
 * An item of a HandleList.
 */
class HandleItem
{
}
