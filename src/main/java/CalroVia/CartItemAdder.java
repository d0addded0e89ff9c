package CalroVia;

/**
 * The AddToCart procedure: adds Quantity of the catalog item ID to the user's cart of the
 * Service Catalog; the output is Success.
 */
public class CartItemAdder extends AbstractTableSource implements AuthConfigurer, RecordHandler {

  @Override
  public String getName() {
    return null;
  }

  @Override
  public void execute(DataConnection c) throws ServiceException {
    configure(c);
    String id = c.getTableLabel("ID");
    String quantity = c.getTableLabel("Quantity");
    if (StringUtils.isNullOrEmpty(id) || StringUtils.isNullOrEmpty(quantity)) {
      throw ErrorFactory.sqlError("The following inputs are required: {0}", "ID, Quantity.");
    }
    String baseUrl = record.getValue("BaseUrl");
    record.setValue("url", baseUrl.substring(0, baseUrl.indexOf("/api/now/")) + "/api/sn_sc/servicecatalog/items/" + StringUtils.urlEncode(id) + "/add_to_cart");
    record.setValue("requesttype", "post");
    record.setValue("postdata", "{\"sysparm_quantity\":\"" + StringUtils.escapeJson(quantity) + "\"}");
    record.setValue("repeatelementxpath", "/json/result");
    new RetryingRequest(c, record, this).execute();
    c.renameColumn("Success", "true");
    c.commit();
  }

  @Override
  public void handle(ChoiceRecord row) throws ServiceException {
    // the response's rows are not outputs
    serviceConnection.getColumnSchema().copyFrom(null);
  }
}
