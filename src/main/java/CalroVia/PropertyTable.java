package CalroVia;

/**
 * The connection properties of a connector as one flat list of strings, FIELD_COUNT per property
 * (ConnectorConfig.getConnectionProperties): display name, description, type, allowed values,
 * default value, category, ..., and at NAME_FIELD the property's name.
 */
public class PropertyTable {
	public static final int FIELD_COUNT = 18;
	public static final int NAME_FIELD = 10;

	private final String[] values;

	public PropertyTable(String[] values) {
		this.values = values;
	}

	/**
	 * The definition of the property of that name (case-insensitive), or null.
	 */
	public PropertyDefinition find(String name) {
		for (int i = 0; i + FIELD_COUNT <= values.length; i += FIELD_COUNT) {
			if (StringUtils.equalsIgnoreCase(name, values[i + NAME_FIELD])) {
				String[] fields = new String[FIELD_COUNT];
				System.arraycopy(values, i, fields, 0, FIELD_COUNT);
				return new PropertyDefinition(fields);
			}
		}
		return null;
	}
}
