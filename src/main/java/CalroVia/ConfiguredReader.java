package CalroVia;

class ConfiguredReader extends MetadataProvider {

	public ConfiguredReader(AbstractDataAccess dataAccess, boolean firstOption, boolean secondOption) {
		super(dataAccess, firstOption, secondOption);
	}
}
