/*
 * Marker type that adds no members to RowSet.
 */
package CalroVia;

public interface ExtendedRowSet extends RowSet
{
}
