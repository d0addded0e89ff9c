/*
 * Gathers rows into a list: each collect call copies the session's current output fields into a
 * fresh record and appends it. collectAll leaves the list unchanged.
 */
package CalroVia;

import java.util.ArrayList;
import java.util.Vector;

class ResultCollector implements RecordCollector, BatchCollector {
   private Vector<ChoiceRecord> items = new Vector<ChoiceRecord>();
   public Vector<ChoiceRecord> getItems() {
      return items;
   }
   @Override
   public void collect(DataConnection sess) throws ServiceException {
      ChoiceRecord rec = sess.newRecord();
      StringUtils.copyFields(sess.getOutput(), rec, false);
      items.add(rec);
   }
   @Override
   public void collectAll(ArrayList<ChoiceRecord> recs) throws ServiceException {
      
   }
}
