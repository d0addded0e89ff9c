package CalroVia;

/**
 * An index of a column's keys, which a KeyRange reads.
 */
public interface KeyIndex
{
}
