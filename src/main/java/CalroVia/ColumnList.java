package CalroVia;

import java.util.ArrayList;

/**
 * An ordered list of the items of a statement: its columns, sort items or group-by expressions.
 */
public class ColumnList<T> extends ArrayList<T>
{
}
