package CalroVia;

import java.util.List;

/**
 * Reads the rows of a pod one after another; a column is found by its name in the current row.
 */
public class RowCursor {

   private final List<ChoiceRecord> rows;
   private int index = -1;

   public RowCursor(List<ChoiceRecord> rows) {
      this.rows = rows;
   }

   public boolean next() {
      return ++index < rows.size();
   }

   public int getRowCount() {
      return rows.size();
   }

   /**
    * The index of the column in the current row, or -1.
    */
   public int indexOf(String name) {
      String[] names = rows.get(index).getNames();
      for (int i = 0; i < names.length; i++) {
         if (names[i].equalsIgnoreCase(name)) {
            return i;
         }
      }
      return -1;
   }

   public boolean hasValue(int column) {
      return column >= 0 && getString(column) != null;
   }

   public String getString(int column) {
      return column < 0 ? null : rows.get(index).getValue(rows.get(index).getNames()[column]);
   }

   /**
    * The current row.
    */
   public ChoiceRecord getRow() {
      return rows.get(index);
   }
}
