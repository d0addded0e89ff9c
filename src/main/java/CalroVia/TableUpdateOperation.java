package CalroVia;

/**
 * servicenowadoUpdate (SYS_DATA.RSD, method MERGE): UPDATE table SET ... patches the record of
 * the input sys_id with the SET columns' values; with ValidateUpdates the record the server
 * returns must hold the values sent.
 */
public class TableUpdateOperation extends TableInsertOperation {

   @Override
   public void execute(DataConnection c) throws ServiceException {
      prepare(c, QueryType.UPDATE);
      if (c.getProperty("PodFactory") != null) {
         batch(c);
         return;
      }
      String sysId = getSysId();
      send("patch", sysId, buildJson(statement.getSource()));
   }

   @Override
   protected String getHttpMethod() {
      return "patch";
   }
}
