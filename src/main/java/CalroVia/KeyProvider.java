package CalroVia;

/**
 * Gives the primary key columns of a statement's table (PrimaryKeyProvider).
 */
public interface KeyProvider
{
  public ColumnList<ColumnReference> getPrimaryKeys( Connection2 connection, MetadataReader reader, SqlStatement statement ) throws Exception;
}
