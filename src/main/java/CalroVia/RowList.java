package CalroVia;

import java.util.ArrayList;
import java.util.List;

/**
 * A RowSet whose rows are held in memory (the rows a handler read, or kept for later requests).
 */
public class RowList implements RowSet
{
  private final ColumnInfo[] columns;
  private final List<Object[]> rows;
  private int position = -1;

  public RowList( ColumnInfo[] columns, List<Object[]> rows )
  {
    this.columns = columns;
    this.rows = rows;
  }

  /** Reads the rest of the rows of another RowSet, and closes it. */
  public static RowList read( RowSet source ) throws Exception
  {
    try {
      ColumnInfo[] columns = source.getColumns();
      List<Object[]> rows = new ArrayList<Object[]>();
      while (source.next()) {
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
          row[i] = source.getObject( i );
        }
        rows.add( row );
      }
      return new RowList( columns, rows );
    }
    finally {
      source.close();
    }
  }

  /** A new cursor, before the first row, over the same rows. */
  public RowList copy()
  {
    return new RowList( columns, rows );
  }

  @Override
  public boolean previous()
  {
    position = Math.max( position - 1, -1 );
    return position >= 0;
  }

  @Override
  public boolean next()
  {
    position = Math.min( position + 1, rows.size() );
    return position < rows.size();
  }

  @Override
  public boolean absolute( int row )
  {
    position = Math.max( -1, Math.min( row - 1, rows.size() ) );
    return position >= 0 && position < rows.size();
  }

  @Override
  public void close()
  {
  }

  @Override
  public ColumnInfo[] getColumns()
  {
    return columns;
  }

  @Override
  public Object getObject( int columnIndex )
  {
    return rows.get( position )[ columnIndex ];
  }

  /** The values are kept as they were read; the type is not changed. */
  @Override
  public Object getValue( int columnIndex, int valueType )
  {
    return getObject( columnIndex );
  }

  @Override
  public int getColumnCount()
  {
    return columns.length;
  }

  @Override
  public int getUpdateCount()
  {
    return -1;
  }

  @Override
  public void setListener( RowSetListener listener )
  {
  }
}
