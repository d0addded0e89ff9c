package CalroVia;

/**
 * One connection property of a connector: its PropertyTable.FIELD_COUNT fields, in the table's order.
 */
public class PropertyDefinition {
	private final String[] fields;

	public PropertyDefinition(String[] fields) {
		this.fields = fields;
	}
}
