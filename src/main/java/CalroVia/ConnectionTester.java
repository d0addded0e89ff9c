package CalroVia;

/**
 * The servicenowadoTestConnection operation of SYS_CONNECT.RSD: signs in and reads one row of
 * sys_db_object, and pushes Connected=true; a connection that fails gives the request's error.
 */
public class ConnectionTester extends AbstractTableSource implements AuthConfigurer, RecordHandler {

  @Override
  public String getName() {
    return null;
  }

  @Override
  public void execute(DataConnection connection) throws ServiceException {
    configure(connection);
    record.setValue("repeatelementxpath", "/json/result");
    record.setValue("requesttype", "get");
    record.setValue("metadatacall", "true");
    record.setValue("url", record.getValue("BaseUrl") + "sys_db_object?sysparm_fields=sys_id&sysparm_limit=1");
    new RetryingRequest(serviceConnection, record, this).execute();
    serviceConnection.getOutput().copyFrom(null);
    serviceConnection.setOutputValue("Connected", "true");
    serviceConnection.commit();
  }

  @Override
  public void handle(ChoiceRecord row) throws ServiceException {
  }
}
