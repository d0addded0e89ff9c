package CalroVia;

/**
 * Listens to the records of a file provider.
 */
interface RecordListener
{
}
