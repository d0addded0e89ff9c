/*
 * Reads one page of a ServiceNow table through the Table API and writes each row to the output.
 * execute strips the table path from the BaseUrl record value and builds a limit/offset URL
 * ordered by sys_id. It runs the URL through RetryingRequest with this object as RecordHandler.
 * When the row count reaches the offset plus pageSize, it queues the next offset with the
 * PageProvider.
 */
package CalroVia;

public class ServiceNowTableSource extends AbstractTableSource implements AuthConfigurer, RecordHandler {

  private static final String TABLE_API_PATH = "/api/now/v1/table/";
  protected PageProvider pageProvider;
  private String pageToken;
  private DataConnection session;

  @Override
  public void execute(DataConnection session) throws ServiceException
  {
    configure(session);
    pageProvider = PageProvider.of(serviceConnection);
    // An exception leaves pageToken unchanged. A null or empty token sends no offset and is
    // counted as offset 0.
    try {
     pageToken = serviceConnection.getInputValue(Connection3.NEXT_PAGE);
    } catch (Exception e) {
    }
  
    this.session = serviceConnection;
 
    String tableName = serviceConnection.getInputValue("TableName");
    // BaseUrl must end with TABLE_API_PATH (18 characters), so host + "/api/now/v1/table/" yields
    // host. A shorter value makes substring throw StringIndexOutOfBoundsException.
    String instanceUrl =  record.getValue("BaseUrl").substring(0, record.getValue("BaseUrl").length() - TABLE_API_PATH.length());
    String url = buildUrl(instanceUrl, tableName);
      
    record.setValue("url", url);
    record.setValue("requesttype", "get");
    record.setValue("repeatelementxpath", "/json/result");
    
    RetryingRequest request = new RetryingRequest(this.session, record, this);
    request.execute();
    
    // a full page was returned, so advance the offset for the next page
    if (StringUtils.toInt(pageToken, 0) + pageSize <= request.getAffectedRows()) {
      // With token "200" and pageSize 100, an affected-row count of 300 queues "300", while 299
      // queues nothing and paging stops.
      pageProvider.addPage(StringUtils.intToString(StringUtils.toInt(pageToken, 0) + pageSize));
    }

  }
  
  /**
   * Ordering by sys_id gives each request the same row order, so consecutive offsets neither skip
   * nor repeat rows.
   */
  private String buildUrl(String instanceUrl, String tableName)
  {
    UrlBuilder r = new UrlBuilder(instanceUrl + TABLE_API_PATH + tableName);
    
    r.addParam("sysparm_limit", StringUtils.intToString(pageSize));
    if(!StringUtils.isNullOrEmpty(pageToken)) {
      r.addParam("sysparm_offset",StringUtils.urlEncode(pageToken));
    }
    r.addParam("sysparm_query", "ORDERBYsys_id");
    return r.toString();
    
  }

  @Override
  public String getName()
  {
    return null;
  }

  @Override
  public void handle(ChoiceRecord record) throws ServiceException
  {
    // the record is the context's output row: read a copy, and write the row anew
    MapRecord copy = new MapRecord();
    copy.copyFrom(record);
    record = copy;
    serviceConnection.getOutput().copyFrom(null);
    String[] columnNames = record.getNames();
    
    for(int i=0;i<columnNames.length;i++)
    {
      String columnName = columnNames[i];
      // For "caller_id_value", when a "caller_id_link" value exists, the value is written under
      // "caller_id". Otherwise it keeps its own name, as every other column does.
      if(StringUtils.endsWith(columnName, "_value", true))
      {
        if(record.getValue(columnName.substring(0,columnName.lastIndexOf("_value"))+"_link")!=null)
        {
          serviceConnection.setOutputValue(columnName.substring(0, columnName.lastIndexOf("_value")), record.getValue(columnName));
        }
        else serviceConnection.setOutputValue(columnName, record.getValue(columnName));
      }
       else
      serviceConnection.setOutputValue(columnName, record.getValue(columnName));
    }
    
  serviceConnection.commit();
  }
}
