package CalroVia;

/**
 * The SubmitOrder procedure: submits the user's cart of the Service Catalog as an order; the
 * output is Success.
 */
public class OrderSubmitter extends AbstractTableSource implements AuthConfigurer, RecordHandler {

  @Override
  public String getName() {
    return null;
  }

  @Override
  public void execute(DataConnection c) throws ServiceException {
    configure(c);
    String baseUrl = record.getValue("BaseUrl");
    sendRequest(baseUrl.substring(0, baseUrl.indexOf("/api/now/")) + "/api/sn_sc/servicecatalog/cart/submit_order", "post", "{}");
    c.setOutputValue("Success", "true");
    c.commit();
  }

  @Override
  public void handle(ChoiceRecord row) throws ServiceException {
    // the response's rows are not outputs
    serviceConnection.getOutput().copyFrom(null);
  }
}
