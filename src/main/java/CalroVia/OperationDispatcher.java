package CalroVia;

public class OperationDispatcher extends AbstractTableSource implements AuthConfigurer {

  @Override
  public void execute(DataConnection request) throws ServiceException {
    initialize(request);
    String name = request.getTableLabel("operationName");
    ((Connection2)request.getProperty("connection")).checkConstraint(request.getTableLabel("constraintType"), name);
    if (StringUtils.equals("GetOAuthAccessToken", name)) {
      request.executeQueryWithParams(new OAuthJwtAuthenticator(), parameters);
    } else if (StringUtils.equals("RefreshOAuthAccessToken", name)) {
      parameters.set("authScheme", "none");
      request.executeQueryWithParams(new OAuthTokenRefresher(), parameters);
    } else if (StringUtils.equals("GetOAuthAuthorizationUrl", name)) {
      request.executeQueryWithParams(new OAuthAuthorizationUrlBuilder(), parameters);
    } else if (StringUtils.equals("AddToCart", name)) {
      request.executeQueryWithParams(new CartItemAdder(), parameters);
    } else if (StringUtils.equals("SubmitOrder", name)) {
      request.executeQueryWithParams(new OrderSubmitter(), parameters);
    } else if (StringUtils.equals("CreateSchema", name)) {
      request.executeQueryWithParams(new FileDataExporter(), parameters);
    } else if (StringUtils.equals("DownloadAttachment", name)) {
      request.executeQueryWithParams(new AttachmentDownloader(), parameters);
    } else if (StringUtils.equals("UploadAttachment", name)) {
      request.executeQueryWithParams(new AttachmentUploader(), parameters);
    } else if (StringUtils.equals("CreateRecord", name)) {
      request.executeQueryWithParams(new RecordCreator(), parameters);
    } else if (StringUtils.equals("UpdateRecord", name)) {
      request.executeQueryWithParams(new RecordUpdater(), parameters);
    } else if (StringUtils.equals("DeleteRecord", name)) {
      request.executeQueryWithParams(new RecordDeleter(), parameters);
    } else if (StringUtils.equals("GetRecord", name)) {
      request.executeQueryWithParams(new RecordFetcher(), parameters);
    } else if (StringUtils.equals("GetAllRecords", name)) {
      request.executeQueryWithParams(new ServiceNowTableSource(), parameters);
    } else if (StringUtils.equals("GetTableSchema", name)) {
      request.executeQueryWithParams(new TableSchemaBuilder(), parameters);
    }
  }

  @Override
  public String getName() {
    return null;
  }
}
