package CalroVia;

import java.util.HashMap;

/*
 * CData MariaDB adapter.
 * CData JDBCDriver based implementation.
 */
public class CDataMariaDBDataAccess extends BaseDataAccess {

	/*
	 * Driver class loaded during construction.
	 */
	public static final String DRIVER_CLASS_NAME = "cdata.jdbc.mariadb.MariaDBDriver";

	/*
	 * Class name of the driver's connection class.
	 */
	public static final String CONNECTION_CLASS_NAME = "cdata.jdbc.mariadb.MariaDBConnection";

	private JdbcDataAccess access;

	/**
	 * Loads the CData driver and wraps it in a JdbcDataAccess that this class delegates to. A
	 * driver load failure becomes an unchecked exception.
	 */
	public CDataMariaDBDataAccess(Connection2 connection) {
		super(connection);
		if (access == null) {
			DriverLoader driverLoader;
			try {
				// loads the driver to use as provider
				driverLoader = DriverLoader.forClassName(DRIVER_CLASS_NAME);
			} catch (Exception e) {
				throw new RuntimeException("[MariaDB] Creating CDATAMariaDBDataAccess is failed.", e);
			}
			access = new JdbcDataAccess(connection, "MariaDB", driverLoader);
			setDelegate(access);
		}
	}

	@Override
	public ProviderConfig getProviderConfig() {
		// Starts from the base config and marks it as an external CData driver. The result is also
		// stored in the inherited field.
		providerConfig = super.getProviderConfig();
		providerConfig.externalDriver = true;
		providerConfig.cdataDriver = true;
		return providerConfig;
	}

	@Override
	public String getDataAccessName() {
		return "CDATAMariaDBDataAccess";
	}

	@Override
	public String getProviderName() {
		return "MariaDB";
	}

	@Override
	protected DriverLoader loadDriver(String urlSchema, String connectionString, HashMap<String, String> props)
			throws Exception {
		// The driver class is fixed, so the schema, connection string and properties are not used.
		return DriverLoader.forClassName(DRIVER_CLASS_NAME);
	}

	@Override
	protected MetadataProvider getMetadataProvider() {
		// Metadata comes from the delegate created in the constructor.
		return access.getMetadataProvider();
	}

	@Override
	protected String buildConnectionUrl(HashMap<String, String> props) throws Exception {
		// URLs are not built by this adapter, so this always throws.
		throw new ServiceException("MariaDB", "The CDatMariaDB could not invoked this method.");
	}

	/**
	 * @param urlSchema - the connection url
	 * @return true if the string mentions MariaDB or the driver class, otherwise false
	 */
	public static boolean acceptsUrl(String urlSchema) {
		if (StringUtils.isNullOrEmpty(urlSchema))
			return false;
		return  StringUtils.contains(urlSchema, "mariadb") || StringUtils.contains(urlSchema, DRIVER_CLASS_NAME);
	}

}
