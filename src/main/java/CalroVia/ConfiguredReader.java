/*
 * A MetadataProvider subclass that only forwards its data access and two flags to the parent.
 */
package CalroVia;

class ConfiguredReader extends MetadataProvider {

	public ConfiguredReader(BaseDataAccess dataAccess, boolean firstOption, boolean secondOption) {
		super(dataAccess, firstOption, secondOption);
	}
}
