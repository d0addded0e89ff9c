package CalroVia;

/**
 * The UpdateRecord procedure: patches the record of SysId in the table TableName with Payload
 * (the JSON of the fields to change); the output is Success.
 */
public class RecordUpdater extends AbstractTableSource implements AuthConfigurer, RecordHandler {

  @Override
  public String getName() {
    return null;
  }

  @Override
  public void execute(DataConnection c) throws ServiceException {
    configure(c);
    String tableName = c.getInputValue("TableName");
    String payload = c.getInputValue("Payload");
    String sysId = c.getInputValue("SysId");
    sendRequest(record.getValue("BaseUrl") + tableName + "/" + StringUtils.urlEncode(sysId), "patch", payload);
  }

  @Override
  public void handle(ChoiceRecord row) throws ServiceException {
    // the row is the output row: it leaves only the outputs
    serviceConnection.getOutput().copyFrom(null);
    serviceConnection.setOutputValue("Success", "true");
    serviceConnection.commit();
  }
}
