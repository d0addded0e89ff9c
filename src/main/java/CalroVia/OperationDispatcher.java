package CalroVia;

public class OperationDispatcher extends AbstractTableSource implements AuthConfigurer {

  @Override
  public void dispatch(OperationRequest request) throws ServiceException {
    initialize(request);
    String name = request.getTableLabel("operationName");
    ((Connection2)request.getProperty("connection")).checkConstraint(request.getTableLabel("constraintType"), name);
    if (StringUtils.isEqual("GetOAuthAccessToken", name)) {
      request.executeQueryWithParams(new OAuthJwtAuthenticator(), parameters);
    } else if (StringUtils.isEqual("RefreshOAuthAccessToken", name)) {
      parameters.set("authScheme", "none");
      request.executeQueryWithParams(new OAuthTokenRefresher(), parameters);
    } else if (StringUtils.isEqual("GetOAuthAuthorizationUrl", name)) {
      request.executeQueryWithParams(new OAuthAuthorizationUrlBuilder(), parameters);
    } else if (StringUtils.isEqual("AddToCart", name)) {
      request.executeQueryWithParams(new CartItemAdder(), parameters);
    } else if (StringUtils.isEqual("SubmitOrder", name)) {
      request.executeQueryWithParams(new OrderSubmitter(), parameters);
    } else if (StringUtils.isEqual("CreateSchema", name)) {
      request.executeQueryWithParams(new FileDataExporter(), parameters);
    } else if (StringUtils.isEqual("DownloadAttachment", name)) {
      request.executeQueryWithParams(new AttachmentDownloader(), parameters);
    } else if (StringUtils.isEqual("UploadAttachment", name)) {
      request.executeQueryWithParams(new AttachmentUploader(), parameters);
    } else if (StringUtils.isEqual("CreateRecord", name)) {
      request.executeQueryWithParams(new RecordCreator(), parameters);
    } else if (StringUtils.isEqual("UpdateRecord", name)) {
      request.executeQueryWithParams(new RecordUpdater(), parameters);
    } else if (StringUtils.isEqual("DeleteRecord", name)) {
      request.executeQueryWithParams(new RecordDeleter(), parameters);
    } else if (StringUtils.isEqual("GetRecord", name)) {
      request.executeQueryWithParams(new RecordFetcher(), parameters);
    } else if (StringUtils.isEqual("GetAllRecords", name)) {
      request.executeQueryWithParams(new ServiceNowTableSource(), parameters);
    } else if (StringUtils.isEqual("GetTableSchema", name)) {
      request.executeQueryWithParams(new TableSchemaBuilder(), parameters);
    }
  }

  @Override
  public String getServiceName() {
    return null;
  }
}
