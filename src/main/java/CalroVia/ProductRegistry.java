package CalroVia;

/**
 * The product's registry of connection properties: the property table of ConnectorConfig.
 */
public class ProductRegistry {
	public static PropertyDefinition findProperty(String propName) {
		return ConnectorConfig.getConnectionProperties().find(propName);
	}
}
