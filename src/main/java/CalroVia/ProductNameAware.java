package CalroVia;

/**
 * Told the name of the product (e.g. "jdbc", "odbc") it serves.
 */
public interface ProductNameAware {
	void setProductName(String product);
}
