package CalroVia;

/**
 * What a ColumnBuilder builds a column in (handed through to its buildColumn).
 */
public interface BuildContext
{
}
