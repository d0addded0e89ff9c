/*
 * Abstract hook that turns a column reference into its ColumnInfo within a build context.
 */
package CalroVia;

public abstract class ColumnBuilder
{
    public abstract ColumnInfo buildColumn(final BuildContext context, final ColumnReference column) throws Exception;
}
