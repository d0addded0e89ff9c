/*
 * Data access for the Sage Intacct provider; it takes the base provider configuration and flags it
 * as a custom provider.
 */
package CalroVia;

public class SageIntacctDataAccess extends BaseDataAccess {

  public static final String DRIVER_CLASS_NAME = "cdata.jdbc.sageintacct.SageIntacctDriver";

  public static boolean isSageIntacctUrl(String jdbcUrl) {
    // Null or empty URLs give false; otherwise a case-insensitive match on "sageintacct" or on the
    // driver class name is enough.
    return !StringUtils.isNullOrEmpty(jdbcUrl)
           && (StringUtils.containsIgnoreCase(jdbcUrl, "sageintacct")
           || StringUtils.containsIgnoreCase(jdbcUrl, DRIVER_CLASS_NAME));
  }

  @Override
  public ProviderConfig getProviderConfig() {
    ProviderConfig config = super.getProviderConfig();
    config.customProvider = true;
    return config;
  }

  @Override
  public String getDataAccessName() {
    return "CDATASageIntacctDataAccess";
  }

  @Override
  public String getProviderName() {
    return "SageIntacct";
  }

  public SageIntacctDataAccess(Connection2 connectionListener) {
    super(connectionListener);
  }
}
