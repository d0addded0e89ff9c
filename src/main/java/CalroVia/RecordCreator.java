package CalroVia;

/**
 * The CreateRecord procedure: posts Payload (the JSON of the record's fields) to the table
 * TableName; the output is Success and the SysId of the new record.
 */
public class RecordCreator extends AbstractTableSource implements AuthConfigurer, RecordHandler {

  @Override
  public String getName() {
    return null;
  }

  @Override
  public void execute(DataConnection c) throws ServiceException {
    configure(c);
    String tableName = c.getInputValue("TableName");
    String payload = c.getInputValue("Payload");
    sendRequest(record.getValue("BaseUrl") + tableName, "post", payload);
  }

  @Override
  public void handle(ChoiceRecord row) throws ServiceException {
    String sysId = row.getValue("sys_id");
    // the row is the output row: it leaves only the outputs
    serviceConnection.getOutput().copyFrom(null);
    serviceConnection.setOutputValue("Success", "true");
    serviceConnection.setOutputValue("SysId", sysId);
    serviceConnection.commit();
  }
}
