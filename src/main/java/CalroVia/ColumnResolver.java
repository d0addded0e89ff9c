package CalroVia;

/**
 * Gives the columns a query expects of a result (MappedResultSet): it sets the mapping's
 * outputColumns from its query and its source columns, or leaves them null to keep the source
 * columns as they are.
 */
public interface ColumnResolver
{
  public void resolve( ResultColumns mapping ) throws Exception;
}
