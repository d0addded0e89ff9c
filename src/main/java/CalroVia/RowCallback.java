package CalroVia;

/**
 * Writes each row it gets to the output of a context: one output row per row, its fields in order
 * (the output row is emptied first: it may hold the row being read).
 */
public class RowCallback implements RecordHandler {

   private final DataConnection target;

   public RowCallback(DataConnection target) {
      this.target = target;
   }

   @Override
   public void handle(ChoiceRecord row) throws ServiceException {
      target.getOutput().copyFrom(null);
      for (String name : row.getNames()) {
         target.setOutputValue(name, row.getValue(name));
      }
      target.commit();
   }
}
