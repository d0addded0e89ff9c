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
    String id = c.getInputValue("ID");
    String quantity = c.getInputValue("Quantity");
    String baseUrl = record.getValue("BaseUrl");
    sendRequest(baseUrl.substring(0, baseUrl.indexOf("/api/now/")) + "/api/sn_sc/servicecatalog/items/" + StringUtils.urlEncode(id) + "/add_to_cart", "post", "{\"sysparm_quantity\":\"" + StringUtils.escapeJson(quantity) + "\"}");
    c.setOutputValue("Success", "true");
    c.commit();
  }

  @Override
  public void handle(ChoiceRecord row) throws ServiceException {
    // the response's rows are not outputs
    serviceConnection.getOutput().copyFrom(null);
  }
}
