package CalroVia;

/**
 * servicenowadoDelete (SYS_DATA.RSD, method DELETE): DELETE FROM table removes the record of
 * the input sys_id.
 */
public class TableDeleteOperation extends TableInsertOperation {

   @Override
   public void execute(DataConnection c) throws ServiceException {
      prepare(c, QueryType.DELETE);
      if (c.getProperty("PodFactory") != null) {
         batch(c);
         return;
      }
      send("delete", getSysId(), null);
   }

   @Override
   protected String getHttpMethod() {
      return "delete";
   }
}
