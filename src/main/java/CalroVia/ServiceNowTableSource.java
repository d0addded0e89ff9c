package CalroVia;

public class ServiceNowTableSource extends AbstractTableSource implements AuthConfigurer, RecordHandler {

  private static final String TABLE_API_PATH = "/api/now/v1/table/";
  protected PageProvider pageProvider;
  private String pageToken;
  private DataConnection session;

  @Override
  public void execute(DataConnection session) throws ServiceException
  {
    initialize(session);
    pageProvider = (PageProvider) context.getAttribute("PageProvider");
    try {
     pageToken = ((PageTokenSource) pageProvider).getPageToken();
    } catch (Exception e) {
    }
  
    this.session = ConnectionHelper.createSession(context);
 
    String tableName = context.getParameter("TableName");
    String instanceUrl =  context.getConnectionProperties().getProperty("InstanceUrl");
    String url = buildUrl(instanceUrl, tableName);
      
    requestOptions.setOption("url", url);
    requestOptions.setOption("requesttype", "get");
    requestOptions.setOption("repeatelementxpath", "/json/result");
    
    RetryingRequest request = new RetryingRequest(this.session, requestOptions, this);
    request.execute();
    
    // a full page was returned, so advance the offset for the next page
    if (StringUtils.toInt(pageToken, 0) + pageSize <= request.getAffectedRows()) {
      pageProvider.setNextPageToken(StringUtils.intToString(StringUtils.toInt(pageToken, 0) + pageSize));
    }

  }
  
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
    String[] columnNames = record.getColumnNames();
    
    for(int i=0;i<record.getColumnNames().length;i++)
    {
      String columnName = columnNames[i];
      if(StringUtils.endsWith(columnName, "_value", true))
      {
        if(record.getValue(columnName.substring(0,columnName.indexOf("_value"))+"_link")!=null)
        {
          context.setColumn(columnName.substring(0, columnName.indexOf("_value")), record.getValue(columnName));
        }
        else context.setColumn(columnName, record.getValue(columnName));
      }
       else
      context.setColumn(columnName, record.getValue(columnName));
    }
    
  context.writeRow();
  }
}
