package CalroVia;

/**
 * The owner of open FileHandles (an SFTP session): handles keep it and pass it to the
 * FileFilters; it holds nothing of its own.
 */
public class FileContext {
}
