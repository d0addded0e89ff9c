package CalroVia;

/**
 * The GetRecord procedure: reads the record of SysId in the table TableName; the output is
 * Success and the record's fields.
 */
public class RecordFetcher extends AbstractTableSource implements AuthConfigurer, RecordHandler {

  @Override
  public String getName() {
    return null;
  }

  @Override
  public void execute(DataConnection c) throws ServiceException {
    configure(c);
    String tableName = c.getInputValue("TableName");
    String sysId = c.getInputValue("SysId");
    sendRequest(record.getValue("BaseUrl") + tableName + "/" + StringUtils.urlEncode(sysId), "get", null);
  }

  @Override
  public void handle(ChoiceRecord row) throws ServiceException {
    serviceConnection.setOutputValue("Success", "true");
    for (String name : row.getNames()) {
      serviceConnection.setOutputValue(name, row.getValue(name));
    }
    serviceConnection.commit();
  }
}
