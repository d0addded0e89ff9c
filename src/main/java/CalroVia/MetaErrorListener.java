package CalroVia;

/**
 * Gets the errors a system table (MetaTableBase) skips while it lists its rows.
 */
interface MetaErrorListener
{
  /**
   * @param code the error code, 0 when there is none
   * @param source the name of the table that met the error
   */
  void onError(int code, String source, String message);
}
