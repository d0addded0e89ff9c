package CalroVia;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The pod of a batch: the rows that the batched statements give the write operation (the
 * columns and values of each, with the sys_id of the record an UPDATE or DELETE changes), under
 * a table name, and the result row of each, in order, that the operation writes back.
 */
public class PodFactory {

   private final String name;
   private final List<ChoiceRecord> rows;
   private final List<ChoiceRecord> results = new ArrayList<ChoiceRecord>();

   public PodFactory(String name, List<ChoiceRecord> rows) {
      this.name = name;
      this.rows = rows;
   }

   public String getName() {
      return name;
   }

   /**
    * The rows of the query's table, which must be this pod.
    */
   public RowCursor open(QueryObject query) throws ServiceException {
      if (!name.equalsIgnoreCase(query.getStatement().getSource())) {
         throw ErrorFactory.createError("The table {0} is not a pod of this batch.", query.getStatement().getSource());
      }
      return new RowCursor(rows);
   }

   /**
    * Adds the result rows (Success, AffectedRows, the error and the output columns of each row).
    */
   public void writeResults(ColumnInfo[] columns, Vector records) {
      for (Object record : records) {
         results.add((ChoiceRecord) record);
      }
   }

   public List<ChoiceRecord> getResults() {
      return results;
   }
}
