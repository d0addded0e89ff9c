package CalroVia;

/**
 * The key values mix CamelCase and snake_case, and the constant names do not show which style a
 * value uses, so check the string itself.
 */
public class ServerConfigKeys {
  public static final String LISTENING_PORT = "ListeningPort";
  public static final String SSL_CERT = "SSLCert";

  /**
   * Whether clients authenticate via SSL client certificates.
   */
  public static final String SSL_AUTHENTICATE_CLIENTS = "SSLAuthenticateClients";
  public static final String KEEP_ALIVE = "KeepAlive";
  
  /**
   * How long to leave the connection opened.
   */
  public static final String KEEP_ALIVE_TIME = "KeepAliveTime";

  /**
   * How often to send keep alives.
   */
  public static final String KEEP_ALIVE_INTERVAL = "KeepAliveInterval";
  public static final String SESSION_TIMEOUT = "SessionTimeout";
  public static final String IDLE_TCP_TIMEOUT = "IdleTcpTimeout";

  /**
   * Limits the max number of connections.
   */
  public static final String MAX_CONNECTIONS = "MaxConnections";

  /**
   * Limits the max number of threads used to process requests.
   */
  public static final String MAX_THREADS = "MaxThreads";

  /**
   * Limits the max number of sessions.
   */
  public static final String MAX_SESSIONS = "max_sessions";
    
  /**
   * Limits the max number of users.
   */
  public static final String MAX_USERS = "max_users";

  /**
   * Limits the max number of databases.
   */
  public static final String MAX_DATABASES = "max_databases";

  public static final String REQUIRE_SSL = "require_ssl";

  public static final String ENABLE_SSL = "enable_ssl";
  /**
   * The value is spelled "allowed_ipaddresses", with no separator before "addresses".
   */
  public static final String ALLOWED_IP_ADDRESSES = "allowed_ipaddresses";

  /**
   * Enables/disables the DynamicIPBlocking server config option.
   */
  public static final String DYNAMIC_IP_BLOCKING = "DynamicIPBlocking";

  /**
   * Client out buffer limit.
   */
  public static final String OUT_BUFFER_SIZE = "OutBufferSize";

  /**
   * A comma delimited list of the SSL cipher suites to be used in an SSL connection.
   */
  public static final String SSL_CIPHER_SUITES = "SslCipherSuites";

  /**
   * A comma delimited list of the SSL protocols to be used in an SSL connection.
   */
  public static final String SSL_PROTOCOLS = "SslProtocols";
}
