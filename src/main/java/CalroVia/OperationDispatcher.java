/*
 * Runs a named operation for a request. It configures the request, checks a constraint on the
 * connection, chooses a handler object by the operationName input, and runs that handler through
 * executeQueryWithParams with record. A name that matches no branch runs no handler, but the
 * paging step at the end runs either way.
 */
package CalroVia;

public class OperationDispatcher extends AbstractTableSource implements AuthConfigurer {

  @Override
  public void execute(DataConnection request) throws ServiceException {
    configure(request);
    // Each branch below compares this input with one fixed name, and only the first branch that
    // matches runs.
    String name = request.getInputValue("operationName");
    ((Connection2)request.getProperty("connection")).checkConstraint(request.getInputValue("constraintType"), name);
    if (StringUtils.equals("GetOAuthAccessToken", name)) {
      request.executeQueryWithParams(new OAuthParamValidator(), record);
    } else if (StringUtils.equals("RefreshOAuthAccessToken", name)) {
      // Refresh reuses the access-token handler. record is preset with authScheme "none" and
      // grant_type "REFRESH" before the call, so the handler sees those values.
      record.setValue("authScheme", "none");
      record.setValue("grant_type", "REFRESH");
      request.executeQueryWithParams(new OAuthParamValidator(), record);
    } else if (StringUtils.equals("GetOAuthAuthorizationURL", name)) {
      request.executeQueryWithParams(new OAuthConfigValidator(), record);
    } else if (StringUtils.equals("AddToCart", name)) {
      request.executeQueryWithParams(new CartItemAdder(), record);
    } else if (StringUtils.equals("SubmitOrder", name)) {
      request.executeQueryWithParams(new OrderSubmitter(), record);
    } else if (StringUtils.equals("CreateSchema", name)) {
      request.executeQueryWithParams(new FileDataExporter(), record);
    } else if (StringUtils.equals("DownloadAttachment", name)) {
      request.executeQueryWithParams(new AttachmentDownloader(), record);
    } else if (StringUtils.equals("UploadAttachment", name)) {
      request.executeQueryWithParams(new AttachmentUploader(), record);
    } else if (StringUtils.equals("CreateRecord", name)) {
      request.executeQueryWithParams(new RecordCreator(), record);
    } else if (StringUtils.equals("UpdateRecord", name)) {
      request.executeQueryWithParams(new RecordUpdater(), record);
    } else if (StringUtils.equals("DeleteRecord", name)) {
      request.executeQueryWithParams(new RecordDeleter(), record);
    } else if (StringUtils.equals("GetRecord", name)) {
      request.executeQueryWithParams(new RecordFetcher(), record);
    } else if (StringUtils.equals("GetAllRecords", name)) {
      request.executeQueryWithParams(new ServiceNowTableSource(), record);
    } else if (StringUtils.equals("GetTableSchema", name)) {
      request.executeQueryWithParams(new TableSchemaBuilder(), record);
    }
    // the next page an operation queued (GetAllRecords) runs this operation again
    PageProvider.of(request).nextPage(request);
  }

  @Override
  public String getName() {
    // Returns null rather than a name.
    return null;
  }
}
