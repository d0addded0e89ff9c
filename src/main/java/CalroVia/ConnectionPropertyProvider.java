package CalroVia;

/**
 * A catalogue of connection properties: a flat table of 19 fields a property (name, display name,
 * type, default, allowed values, description, required, category, visible, ...).
 */
interface ConnectionPropertyProvider {
	String[] getConnectionProperties();
}
