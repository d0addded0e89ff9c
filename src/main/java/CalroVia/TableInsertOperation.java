package CalroVia;

/**
 * servicenowadoInsert (SYS_DATA.RSD, method POST): INSERT INTO table (columns) VALUES (values)
 * posts the columns' values as the JSON of a new record; the output is the affected row count,
 * then the record the server created (with its sys_id). With a pod (a JDBC batch: the property
 * PodFactory), its rows go through the Batch API instead (BatchProcessor) and their results
 * go back to the pod.
 */
public class TableInsertOperation extends BatchProcessor {

   private String podName;

   @Override
   public void execute(DataConnection c) throws ServiceException {
      prepare(c, QueryType.INSERT);
      if (c.getProperty("PodFactory") != null) {
         batch(c);
         return;
      }
      send("post", "", buildJson(statement.getSource()));
   }

   /**
    * Sends the rows of the pod through the Batch API.
    */
   protected void batch(DataConnection c) throws ServiceException {
      podName = ((PodFactory) c.getProperty("PodFactory")).getName();
      super.execute(c);
   }

   @Override
   protected SelectStatement getSource() {
      SelectStatement source = new SelectStatement(podName);
      source.getColumns().add(new FieldRef("*"));
      return source;
   }

   @Override
   protected String getHttpMethod() {
      return "post";
   }

   /**
    * Sends the request to the table's URL (with suffix, "/sys_id" or nothing) and writes the rows.
    */
   protected void send(String method, String suffix, String body) throws ServiceException {
      record.setValue("url", record.getValue("BaseUrl") + resolveName(statement.getSource(), false).toLowerCase() + suffix);
      record.setValue("requesttype", method);
      record.setValue("postdata", body);
      record.setValue("repeatelementxpath", "/json/result");
      new RetryingRequest(serviceConnection, record, this).execute();
      writeRows();
   }

   /**
    * The sys_id of the record an UPDATE or DELETE changes (the input sys_id).
    */
   protected String getSysId() throws ServiceException {
      String sysId = serviceConnection.getInputValue("sys_id");
      if (StringUtils.isNullOrEmpty(sysId)) {
         throw ErrorFactory.statementError(ErrorCodes2.getMessage(405));
      }
      return "/" + sysId;
   }

   @Override
   public void handle(ChoiceRecord row) throws ServiceException {
      if (podFactory != null) {
         super.handle(row);
         return;
      }
      MapRecord copy = new MapRecord();
      copy.copyFrom(row);
      rows.add(copy);
      serviceConnection.getOutput().copyFrom(null);
   }
}
