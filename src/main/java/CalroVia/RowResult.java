package CalroVia;

import java.util.ArrayList;
import java.util.List;

/**
 * What a target table needs before rows are written to it (BaseDataAccess.prepareRequest): the
 * columns of the rows it lacks, and those of its columns whose type or size differs from the
 * rows' or that the rows lack, as far as the table options allow changing them.
 */
public class RowResult
{
  public final List<ColumnInfo> added = new ArrayList<ColumnInfo>();
  public final List<ColumnInfo> typeChanged = new ArrayList<ColumnInfo>();
  public final List<ColumnInfo> sizeChanged = new ArrayList<ColumnInfo>();
  public final List<ColumnInfo> dropped = new ArrayList<ColumnInfo>();
}
