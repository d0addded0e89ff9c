package CalroVia;

/**
 * The DeleteRecord procedure: deletes the record of SysId in the table TableName; the output
 * is Success.
 */
public class RecordDeleter extends AbstractTableSource implements AuthConfigurer, RecordHandler {

  @Override
  public String getName() {
    return null;
  }

  @Override
  public void execute(DataConnection c) throws ServiceException {
    configure(c);
    String tableName = c.getInputValue("TableName");
    String sysId = c.getInputValue("SysId");
    sendRequest(record.getValue("BaseUrl") + tableName + "/" + StringUtils.urlEncode(sysId), "delete", null);
    // ServiceNow answers a delete with no body
    c.setOutputValue("Success", "true");
    c.commit();
  }

  @Override
  public void handle(ChoiceRecord row) throws ServiceException {
    // the response's rows are not outputs
    serviceConnection.getOutput().copyFrom(null);
  }
}
