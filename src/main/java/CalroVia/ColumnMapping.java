package CalroVia;

import java.util.ArrayList;

/**
 * The columns of the query's table that the current row of a pod gives a value for: each
 * column's info and the name of its value in the row.
 */
public class ColumnMapping {

   public final ColumnInfo[] columns;
   public final String[] indices;

   public ColumnMapping(RowCursor rows, QueryObject query, DataConnection context) throws ServiceException {
      QueryStats stats = ConnectionHelper.getQueryStats(context, query.getStatement().getSource());
      ArrayList<ColumnInfo> found = new ArrayList<ColumnInfo>();
      ArrayList<String> names = new ArrayList<String>();
      for (String name : rows.getRow().getNames()) {
         found.add(stats.getColumnInfo(name));
         names.add(name);
      }
      this.columns = found.toArray(new ColumnInfo[0]);
      this.indices = names.toArray(new String[0]);
   }
}
