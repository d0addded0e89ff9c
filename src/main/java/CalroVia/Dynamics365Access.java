package CalroVia;

/**
 * <p>Dynamics 365 data access.</p>
 */
public class Dynamics365Access extends BaseDataAccess {
    /** The connection class. */
    public static final String CONNECTION_CLASS = "cdata.jdbc.dynamics365.Dynamics365Connection";
    
    /** The driver class. */
    public static final String DRIVER_CLASS = "cdata.jdbc.dynamics365.Dynamics365Driver";
    
/**
 * <p>Initializes a Dynamics 365 data object.</p>
 * @param conn The connection.
 */
    public Dynamics365Access(Connection2 conn) {
        super(conn);
    }

/**
 * <p>Determines the native product name.</p>
 * @return Dynamics 365 name.
 */
    @Override
    public String getProviderName() {
        return "Dynamics365";
    }
    
/**
 * <p>Initializes the data access and applies the default settings.</p>
 * @param lazy Passed on to the base initialization.
 * @throws Exception If initialization fails.
 */
    @Override
    protected void initialize(boolean lazy) throws Exception {
        super.initialize(lazy);
        this.initDefaults();
    }
    
/**
 * <p>Determines whether the given data source signature indicates a Dynamics 365 connection.</p>
 * @param dataSource The data source signature to interpret.
 * @return Whether a Dynamics 365 signature is contained in the given data source signature.
 */
    public static boolean isDynamics365Source(String dataSource){
        return !StringUtils.isNullOrEmpty(dataSource) && 
               (StringUtils.containsIgnoreCase(dataSource, "Dynamics365") ||
                StringUtils.containsIgnoreCase(dataSource, DRIVER_CLASS));
    }
    
/**
 * <p>Initializes default settings with lazy loading enabled.</p>
 */
    private void initDefaults() {
        providerConfig = getProviderConfig();
        providerConfig.lazyLoad = true;

    }

/**
 * <p>Get the data access name.</p>
 * @return The data access name.
 */
    @Override
    public String getDataAccessName(){
        return "CDATADynamics365DataAccess";
    }
}
