/*
 * Holds per-instance connector plumbing plus process-wide static settings and registries. The
 * constructor builds a cache manager, then a transport over it, then an operation executor over
 * the transport. It then reads global settings into static fields, so every new instance rewrites
 * values that all instances share. createRequest wraps a new connection context in a
 * ServiceContext and fills its options from the settings, and for a live HTTP request also its
 * method, user agent and metadata. The static register, indexOf, getParamsAt, setResultAt and
 * getResult methods keep three parallel vectors of operations, parameters and results.
 */
package CalroVia;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class ConnectorRegistry
{
    // Local constants.

    static final String EMPTY = "";
    static final String CACHE_SUFFIX = ".cache";
    static final String CACHE_EXTENSION = "x";
    static final String LOCAL_CACHE_URL = "rsbcache://local/";

    //
    // Public constants.
    //

      public static final String API_VERSION = "v2";

    static final String INVALID_SNO = "INVALID_UNDEFINED_SNO";

      public static final String NAMESPACE_URI = "http://www.rssbus.com/ns?RsbOps/v2/";

      public static final String ANONYMOUS_NAMESPACE_URI = "http://www.rssbus.com/ns?RsbOps/v2/anonymous/";

    //
    // Public properties.
    //

  /**
   * Whether to use the native Java caller.
   */
  public static boolean useNativeJavaCaller = false;

    public static String dbUrl = EMPTY;

    public static String dbUser = EMPTY;

    public static String dbPassword = EMPTY;

    public static String dbDriver = EMPTY;

    public static String dbSchema = EMPTY;

    public static String dbCatalog = EMPTY;

    public static String dbHost = EMPTY;

    public static String dbPort = EMPTY;

    public static String dbName = EMPTY;

  /**
   * The procedures (operation paths) that authorize a request rsb:restrict does not: by single
   * sign-on, and by the user and password of a Basic Authorization header; none when empty.
   */
  public static String SSO_PROCEDURE = EMPTY;

  public static String BASIC_PROCEDURE = EMPTY;

  /**
   * Whether to parse query string for post request.
   */
  public static boolean parseQueryStringForPost = true;

  private static Set managedSecurityTypes = null;

  private File files[] = null;

  /**
   * Overwritten by each constructor whenever a platform setting or default exists, so it reflects
   * the most recently built registry.
   */
  public static String platform = "Java";

  //
  // Private properties.
  //

  private String baseUrl = null;

  private String settingsName = null;

  private Transport transport = null;

  private CacheManager cacheManager = null;

    private String invalidSno = INVALID_SNO;

    private int flags = 0;

    private OperationExecutor executor = null;

    /**
     * Shared by all instances; getTable hands out this same table, so changes made through it are
     * seen everywhere.
     */
    private static Hashtable settingsTable = new Hashtable();

    /**
     * The three vectors are kept index-aligned: register appends to all of them together, so the
     * operation at index i has its parameters and its result at index i in the other two.
     */
    private static Vector connectors = new Vector();
    private static Vector connectorParams = new Vector();
    private static Vector connectorResults = new Vector();

    //
    // Constructors.
    //

      public ConnectorRegistry(String baseUrl, String settingsName) throws ServiceException {

        // A null base URL is stored as an empty string, so getBaseUrl and the request options
        // never receive null.
        if (baseUrl == null) {
            this.baseUrl = EMPTY;
        } else {
            this.baseUrl = baseUrl;
        }

        this.settingsName = settingsName;

    Settings settings = Settings.current;

        // Create the cache manager and the transport.

        cacheManager = new CacheManager(this);
        // The cache manager must exist before the transport, which receives it, and the transport
        // must exist before the executor, which receives it in turn.
        transport = new Transport(cacheManager);

    // Create the operation executor.

    executor = new DefaultOperationExecutor(null, transport);

    // Determine the native Java caller setting.

    useNativeJavaCaller = "true".equalsIgnoreCase(StringUtils.coalesce(settings.get("use_native_java_caller"), Defaults.get("use_native_java_caller")));

    // Determine the platform setting.

      String platformSetting = StringUtils.coalesce(settings.get("platform"), Defaults.get("platform"));

      // The native Java caller flag was set just before from use_native_java_caller, and is true
      // only for the text "true" in any case. A platform of google_app_engine then forces it on
      // even when that setting says otherwise. A null platform leaves the static platform value
      // unchanged.
      if (platformSetting != null) {
          // Flag native Java caller.
          if (platformSetting.equalsIgnoreCase("google_app_engine")) {
              useNativeJavaCaller = true;
          }

          platform = platformSetting;
      }

    // Determine the use managed security API setting.

    String useManagedSecurityAPI = StringUtils.coalesce(settings.get("use_managed_security_api"), Defaults.get("use_managed_security_api"));

    // Configure the security settings.

    if (!StringUtils.isNullOrEmpty(useManagedSecurityAPI)) {
            // Managed security is configured only when the setting is non-empty. If the
            // configuration then reports it as unsupported, setMode(1) switches the security mode.
            SecurityConfig securityConfig = new SecurityConfig();
        securityConfig.config("UseManagedSecurityAPI=" + useManagedSecurityAPI);

        // Determine the managed security API setting.

        boolean isManagedSecuritySupported = StringUtils.toBoolean(securityConfig.config("UseManagedSecurityAPI"), false);

        // Switch the mode if the managed security API is not used.

        if (!isManagedSecuritySupported) {
                securityConfig.setMode(1);
        }
        }

    // Determine the parse query string for post setting.

    String parseQueryStringForPostSetting = StringUtils.coalesce(settings.get("parse_querystring_for_post_request"), Defaults.get("parse_querystring_for_post_request"));

    // An empty or missing setting keeps the current static value; otherwise the text is parsed
    // with true as the fallback argument.
    if (!StringUtils.isNullOrEmpty(parseQueryStringForPostSetting)) {
      parseQueryStringForPost = StringUtils.toBoolean(parseQueryStringForPostSetting, true);
    }
      }

      //
      // Public methods.
      //

  /**
     * Gets the executor used to execute operations.
     *
     * @return The executor used to execute operations.
     */
    public OperationExecutor getExecutor() {
        return executor;
    }

      /**
       * Gets the base URL of the connector.
       */

      public String getBaseUrl() {
          return baseUrl;
      }

      /**
       * Gets the settings name.
       *
       * @return The settings name.
       */

      public String getSettingsName() {
          return settingsName;
      }

      public Transport getTransport() {
          return transport;
      }

      public CacheManager getCacheManager() {
          return cacheManager;
      }

      /**
       * Does nothing after dispose, because dispose sets cacheManager to null.
       */
      public void clearCache(String type) {
          if (cacheManager != null) {
              cacheManager.clear(type);
          }
      }

      /**
       * Builds a Connection3 for this registry and wraps it in a ServiceContext. Request-dependent
       * values are added only when a current request exists. The options are then filled from the
       * global settings, the base URL and the invalid serial number constant, in that order,
       * before wrapping.
       */
      public DataConnection createRequest(
              RequestSpec requestSpec,
              OutputStream httpInputStream,
              OutputStream httpOutputStream,
              RequestProtocol protocol,
              int localeId
      ) throws ServiceException {
          ServiceContext serviceContext = null;

          // Create the request execution context.

          Connection3 context = new Connection3(
                  this,
                  requestSpec,
                  httpInputStream,
                  httpOutputStream,
                  protocol,
                  localeId
          );

          RequestInfo requestInfo = RequestHolder.current();

          // Metadata, HTTP method and user agent are applied only when a current request exists
          // and localeId is not 8; otherwise these data items are left unset.
          if (requestInfo != null && (requestInfo.getRequest() != null && localeId != 8)) {
              applyMetadata(context);

              String method = requestInfo.getRequest().getMethod().toLowerCase();
              String overrideMethod = requestInfo.getRequest().getHeader("X-HTTP-Method");

              // The X-HTTP-Method header overrides the method only for POST requests. A POST
              // carrying X-HTTP-Method: DELETE is recorded as "delete", while a GET with the same
              // header stays "get".
              if (method.equalsIgnoreCase("post") && overrideMethod != null) {
                  context.getDataItem().setValue("data:httpmethod", overrideMethod.toLowerCase());
              } else {
                  context.getDataItem().setValue("data:httpmethod", method.toLowerCase());
              }

              String userAgent = requestInfo.getRequest().getHeader("User-Agent");

              if (userAgent != null) {
                  context.getDataItem().setValue("data:useragent", userAgent.toLowerCase());
              }
          }

          // Set the settings name.

          context.options.settingsName = settingsName;

          // Read the global settings.

          Settings settings = Settings.current;

          // Check if any proxy setting is defined.

          // Get the proxy server.
          String proxyServer = settings.get("proxy_server");

          // Each proxy option is copied only when its setting is present, so a missing setting
          // leaves whatever value the options already hold.
          if (proxyServer != null) {
              context.options.proxyServer = proxyServer;
          }

          // Get the proxy port.
          String proxyPort = settings.get("proxy_port");

          if (proxyPort != null) {
              context.options.proxyPort = proxyPort;
          }

          // Get the proxy user.
          String proxyUser = settings.get("proxy_user");

          if (proxyUser != null) {
              context.options.proxyUser = proxyUser;
          }

          // Get the proxy password.
          String proxyPassword = settings.get("proxy_password");

          if (proxyPassword != null) {
              context.options.proxyPassword = proxyPassword;
          }

          // Get the proxy ssl.
          String proxySsl = settings.get("proxy_ssl");

          if (proxySsl != null) {
              context.options.proxySsl = proxySsl;
          }

          // Get the proxy auth scheme.
          String proxyAuthScheme = settings.get("proxy_authscheme");

          if (proxyAuthScheme != null) {
              context.options.proxyAuthScheme = proxyAuthScheme;
          }

          // Get the proxy auto.
          String proxyAuto = settings.get("proxy_auto");

          if (proxyAuto != null) {
              context.options.proxyAuto = proxyAuto;
          }

          String sslEnabledProtocols = settings.get("ssl_enabled_protocols");

          if (sslEnabledProtocols != null) {
              context.options.sslEnabledProtocols = ResourceUtils.parseList(sslEnabledProtocols);
          }

          context.options.baseUrl = baseUrl;

          // Set the invalid SNO.

          context.options.serialNumber = invalidSno;

              // Create the context.

              serviceContext = new ServiceContext(context);

          return serviceContext;
      }

      private static void applyMetadata(Connection3 context) throws ServiceException {
          String operationId = ResourceUtils.resolveId(context.getResource());

          ParamMap meta = context.getParamMap("_meta");
          meta.setValue("rss:link", ResourceUtils.getBaseUrl() + "?@html");

          context.options.operationId = operationId;
      }

      /**
       * The context must be a ServiceContext, such as one made by createRequest; any other
       * DataConnection fails with ClassCastException.
       */
      public static void setInputs(DataConnection requestContext, Map inputValues) throws ServiceException {
          ServiceContext serviceContext = (ServiceContext) requestContext;
          Connection3 context = serviceContext.getConnection();

          applyInputs(context, inputValues);
      }

    /**
     * Rebuilds the _input map from a map of values, then initializes the context, then applies
     * metadata, in that order. The remove("*") call runs before any new value is added.
     */
    public static void applyInputs(Connection3 context, Map inputValues) throws ServiceException {
        ParamMap inputParamMap = context.getParamMap("_input");
        inputParamMap.remove("*");

        if (inputValues != null) {
            // Set the input values.

            Enumeration e = Collections.enumeration(inputValues.keySet());

            while (e.hasMoreElements()) {
                String key = (String)e.nextElement();
                Object values = inputValues.get(key);

                // Normalize the parameter name if it is not recognized.
                String paramKey = key;

                // Keys that ResourceUtils.lookup does not recognize are normalized with
                // StringUtils.normalize; recognized keys are kept as given.
                if (ResourceUtils.lookup(paramKey) == null) {
                    paramKey = StringUtils.normalize(paramKey);
                }

                // A String value is appended under the key. Each List element is cast to String
                // and appended under the key plus "#", so ["a","b"] for key x gives two x#
                // entries. Streams are stored as context streams under "stream:" plus the key, and
                // values of any other type are ignored.
                if (values instanceof String) {
                    // One value.

                    String value = (String)values;
                    inputParamMap.appendValue(paramKey, value);
                } else if (values instanceof List) {
                    // Multiple values.

                    for (Object value : (List)values) {
                        inputParamMap.appendValue(paramKey + "#", (String)value);
                    }
                } else if (values instanceof InputStream) {
                    // Streams.

                    context.setInputStream("stream:" + paramKey, (InputStream)values);
                } else if (values instanceof OutputStream) {
                    context.setOutputStream("stream:" + paramKey, (OutputStream)values);
                }
            }
        }

        // initialize runs only after all inputs are in place, and the metadata is applied after
        // it.
        context.initialize();

        // Apply the metadata.

        applyMetadata(context);
    }

    /**
     * Like applyInputs, but copies all entries of the record at once, and the record must be a
     * MapRecord or the cast fails. No key normalization or stream handling takes place here.
     */
    public static void setInputRecord(DataConnection requestContext, ChoiceRecord inputRecord) throws ServiceException {
        ServiceContext serviceContext = (ServiceContext) requestContext;
        Connection3 context = serviceContext.getConnection();

        ParamMap inputParamMap = context.getParamMap("_input");
        inputParamMap.remove("*");

        MapRecord mapRecord = (MapRecord) inputRecord;

        // Set the values in one shot.

        inputParamMap.setEntries(mapRecord.getAllEntries());

        context.initialize();

        // Apply the metadata.

        applyMetadata(context);
    }

      /**
       * Disposes the resources held by the connector.
       */

      public void dispose() {
      // The fields are cleared after disposing, so a second call, including the one from finalize,
      // does not dispose the cache manager again.
      if (cacheManager != null) {
        cacheManager.dispose();
      }

      cacheManager = null;
      transport = null;
      }

      //
      // Overridden inherited methods.
      //

      /**
               * Finalizes the resources held by the connector.
               *
               * @exception java.lang.Throwable Throwable
               */

      @Override
      public void finalize() throws Throwable {
      // Dispose the resources held by the connector.

      dispose();

      super.finalize();
      }

    public static Hashtable getTable() {
        return settingsTable;
    }
    
    //
    // Public utility methods.
    //

    public static void register(AuthConfigurer operation, ChoiceRecord[] params) {
        // Null operations are skipped so the vectors stay aligned, and the result slot starts as
        // null. Registering the same operation class twice keeps both entries.
        if (operation != null) {
            connectors.add(operation);
            connectorParams.add(params);
            connectorResults.add(null);
        }
    }

    public static void reset() {
        connectors = new Vector();
        connectorParams = new Vector();
        connectorResults = new Vector();
    }

    /**
     * Matches by exact runtime class, not by identity, and keeps scanning, so with two
     * registrations of the same class the later index wins. Returns -1 when none match; the
     * argument must not be null.
     */
    public static int indexOf(AuthConfigurer operation) {
        int foundAt = -1;

        for (int i=0;i<connectors.size();i++) {
            AuthConfigurer it = (AuthConfigurer)connectors.get(i);
            if (operation.getClass() == it.getClass()) {
                foundAt = i;
            }
        }

        return foundAt;
    }

    /**
     * Returns null for index -1, and an empty array when the operation was registered with null
     * parameters. Any other out-of-range index makes Vector.get throw.
     */
    public static ChoiceRecord[] getParamsAt(int index) {
        ChoiceRecord[] params = null;

        if (index == -1) {
            return params;
        }

        params = (ChoiceRecord[])connectorParams.get(index);

        if (params == null) {
            params = new ChoiceRecord[0];
        }

        return params;
    }

    /**
     * The index must come from indexOf and must not be -1, since Vector.set throws for indexes
     * outside the vector.
     */
    public static void setResultAt(ChoiceRecord result, int index) {
        connectorResults.set(index, result);
    }

    /**
     * Returns null both when the operation class is not registered and when no result has been set
     * for it yet.
     */
    public static ChoiceRecord getResult(AuthConfigurer operation) {
        ChoiceRecord result = null;

        int index = indexOf(operation);
        if (index != -1) {
            result = (ChoiceRecord)connectorResults.get(index);
        }

        return result;
    }
}
