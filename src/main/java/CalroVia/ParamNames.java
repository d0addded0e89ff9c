package CalroVia;

/**
 * The names rsb:restrict reads a request's auth token by (cookie, header, query parameter, the
 * "@authtoken" of a path), and the inputs and outputs of the host's authorization procedures
 * (ConnectorRegistry.SSO_PROCEDURE and BASIC_PROCEDURE).
 */
public class ParamNames {
  public static final String COOKIE_NAME = "authtoken";
  public static final String HEADER_NAME = "x-authtoken";
  public static final String QUERY_PARAM = "@authtoken";
  public static final String IDENTITY = "authtoken";

  public static final String USER = "user";
  public static final String PASSWORD = "password";
  public static final String DOMAIN = "domain";
  public static final String AUTH_SCHEME = "authscheme";
  public static final String HTTP_METHOD = "httpmethod";
  public static final String REMOTE_USER = "remoteuser";
  public static final String RESOURCE_PATH = "resourcepath";
  public static final String USER_FILTER = "userfilter";
  public static final String ROLE_FILTER = "rolefilter";
  public static final String SSO_FLAG = "sso";
  public static final String FROM_PATH = "frompath";

  public static final String ALLOWED = "allowed";
  public static final String RESULT_USER = "resultuser";
  public static final String REALM = "realm";
}
