package CalroVia;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The remoting daemon: it serves the driver's data to MySQL clients. Its options are those of
 * Messages' help texts (--help lists them); it opens the driver's connection from the connection
 * string, and listens on the port for MySQL clients (MySqlSession), who log in as the daemon's user
 * and query the database it serves, INFORMATION_SCHEMA (TABLES, COLUMNS, ROUTINES) and mysql (db).
 */
public class RemotingDaemon {
  private static final String PRODUCT = "CalroVia";

  private final ParsedArgs args;
  private final Logger2 logger;
  private final PrivilegeStore databases = new PrivilegeStore();
  private final ConnectionProviderRouter router = new ConnectionProviderRouter();
  private final ConnectionLog connectionLog;
  private final TransportListener listener;
  private final AtomicInteger connectionIds = new AtomicInteger();
  private ServerSocket server;

  public RemotingDaemon(ParsedArgs args, Logger2 logger) {
    this.args = args;
    this.logger = logger;
    this.connectionLog = new ConnectionLog(logger);
    this.listener = new ConnectionEventLogger(connectionLog);
    QueryLogger.daemonLog = logger;
  }

  /** The options of the command line, with Messages' help texts. */
  public static OptionSet options() {
    return new OptionSet()
        .add(new Option("database", Messages.DATABASE_OPTION_HELP, true, false, false))
        .add(new Option("user", Messages.USER_OPTION_HELP, true, false, false))
        .add(new Option("password", Messages.PASSWORD_OPTION_HELP, true, false, false))
        .add(new Option("connection", Messages.CONNECTION_STRING_OPTION_HELP, true, false, false))
        .add(new Option("port", Messages.PORT_OPTION_HELP, true, false, false))
        .add(new Option("maxc", Messages.MAX_CONNECTIONS_OPTION_HELP, true, false, false))
        .add(new Option("session-timeout", Messages.SESSION_TIMEOUT_OPTION_HELP, true, false, false))
        .add(new Option("inactivity-timeout", Messages.INACTIVITY_TIMEOUT_OPTION_HELP, true, false, false))
        .add(new Option("config", Messages.CONFIG_PATH_OPTION_HELP, true, false, false))
        .add(new Option("protocol", Messages.PROTOCOL_OPTION_HELP, true, false, false))
        .add(new Option("logfile", Messages.LOG_PATH_OPTION_HELP, true, false, false))
        .add(new Option("verbosity", Messages.VERBOSITY_OPTION_HELP, true, false, false))
        .add(new Option("test", Messages.TEST_DATABASE_OPTION_HELP, true, true, false))
        .add(new Option("nodeid", Messages.NODE_ID_OPTION_HELP, false, false, false))
        .add(new Option("build", Messages.BUILD_NUMBER_OPTION_HELP, false, false, false))
        .add(new Option("version", Messages.VERSION_OPTION_HELP, false, false, false))
        .add(new Option("license", Messages.LICENSE_OPTION_HELP, false, false, false))
        .add(new Option("install", Messages.INSTALL_SERVICE_HELP, false, false, false))
        .add(new Option("uninstall", Messages.UNINSTALL_SERVICE_HELP, false, false, false))
        .add(new Option("help", Messages.HELP_DISPLAY_AND_EXIT, false, false, false));
  }

  public static void main(String[] argv) throws Exception {
    System.exit(run(argv, System.out, System.err));
  }

  /** Runs the command line; gives the exit status (the daemon itself runs until it is stopped). */
  static int run(String[] argv, PrintStream out, PrintStream err) throws Exception {
    OptionSet options = options();
    ParsedArgs args;
    try {
      args = new CommandLineParser().parse(options, argv);
    } catch (QueryException e) {
      err.println(e.getMessage());
      err.print(options.getHelp());
      return 1;
    }
    if (args.has("help")) {
      out.print(options.getHelp());
      return 0;
    }
    if (args.has("version")) {
      ServiceNowDriver driver = new ServiceNowDriver();
      out.println(driver.getMajorVersion() + "." + driver.getMinorVersion());
      return 0;
    }
    if (args.has("build")) {
      Properties pom = new Properties();
      try (InputStream in = RemotingDaemon.class.getResourceAsStream("/META-INF/maven/acme.tableau/calrovia-servicenow/pom.properties")) {
        if (in != null) {
          pom.load(in);
        }
      }
      out.println(pom.getProperty("version", new ServiceNowDriver().getMajorVersion() + "." + new ServiceNowDriver().getMinorVersion()));
      return 0;
    }
    if (args.has("nodeid")) {
      out.println(NativeLicense.LIC_GETNODEID());
      return 0;
    }
    // the licence stays refused, like the driver's licence procedures; there is no service manager
    // to install in, and the config file's format is not known
    if (args.has("license") || args.has("install") || args.has("uninstall") || args.has("config")) {
      err.println(MessageFormatter.format(Messages.ERROR_FORMAT, MessageFormatter.format(Messages.OPERATION_UNSUPPORTED)));
      return 1;
    }
    String protocol = args.getValue("protocol", "MYSQL");
    if (!"MYSQL".equalsIgnoreCase(protocol)) {
      err.println(MessageFormatter.format(Messages.PROTOCOL_UNSUPPORTED, protocol.toUpperCase(), PRODUCT));
      return 1;
    }
    if (StringUtils.isNullOrEmpty(args.getValue("connection", null))) {
      err.println(MessageFormatter.format(Messages.ERROR_FORMAT, MessageFormatter.format(Messages.EMPTY_CONNECTION_STRING)));
      return 1;
    }
    PrintStream log = out;
    String logPath = args.getValue("logfile", null);
    if (logPath != null) {
      try {
        log = new PrintStream(new FileOutputStream(logPath, true), true, "UTF-8");
      } catch (Exception e) {
        err.println(MessageFormatter.format(Messages.LOG_WRITE_ERROR, logPath, StringUtils.getMessage(e)));
        return 1;
      }
    }
    RemotingDaemon daemon = new RemotingDaemon(args, new Logger2(StringUtils.toInt(args.getValue("verbosity", "1"), 1), log));
    try {
      daemon.open();
      if (args.has("test")) {
        return daemon.test(args.getValue("test", null), out, err);
      }
      daemon.listen();
      daemon.serve();
      return 0;
    } catch (Exception e) {
      err.println(MessageFormatter.format(Messages.DAEMON_START_FAILED) + " " + MessageFormatter.format(Messages.ERROR_FORMAT, StringUtils.getMessage(e)));
      return 1;
    }
  }

  /** Opens the driver's connection and sets up the databases the daemon serves. */
  public void open() throws Exception {
    logger.log(1, "Daemon", MessageFormatter.format(Messages.SERVER_STARTING, PRODUCT));
    String name = args.getValue("database", PRODUCT);
    String user = args.getValue("user", null);
    LocalDatabase served = new LocalDatabase(name, args.getValue("connection", null), null, null);
    router.registerProvider("ProviderBase", (host, u, password, database) -> new DbConnection(ServiceNowDriver.URL_PREFIX + host, u, password));
    router.addListener(new ConnectionListener() {
      public void onOpen(DbConnection connection) {
        logger.log(2, "Daemon", MessageFormatter.format(Messages.DATABASE_CONNECTION_STRING, name, "open"));
      }

      public void onClose(DbConnection connection) {
        logger.log(2, "Daemon", MessageFormatter.format(Messages.DATABASE_CONNECTION_STRING, name, "closed"));
      }
    });
    java.sql.Connection connection = router.getConnection(served).getConnection();
    served.setCatalog(new Catalog(connection));
    MetaContext metadata = new MetaContext(new SchemaDescriptor(new DriverMetadata(connection.getMetaData()), name));
    DatabaseDescriptor schema = new DatabaseDescriptor("INFORMATION_SCHEMA", null, null, null);
    schema.setCatalog(new Catalog(null)
        .addTable("TABLES", new SchemaTablesTable(metadata, columns("TABLES", "TABLE_CATALOG", "TABLE_SCHEMA", "TABLE_NAME", "TABLE_TYPE", "TABLE_COMMENT")))
        .addTable("COLUMNS", new SchemaColumnsTable(metadata, columns("COLUMNS", "TABLE_CATALOG", "TABLE_SCHEMA", "TABLE_NAME",
            "COLUMN_NAME", "ORDINAL_POSITION", "IS_NULLABLE", "DATA_TYPE", "COLUMN_TYPE", "CHARACTER_MAXIMUM_LENGTH", "NUMERIC_SCALE",
            "COLUMN_KEY", "COLUMN_COMMENT")))
        .addTable("ROUTINES", new RoutinesTable(metadata, columns("ROUTINES", "SPECIFIC_NAME", "ROUTINE_CATALOG", "ROUTINE_SCHEMA",
            "ROUTINE_NAME", "ROUTINE_TYPE", "DATA_TYPE", "ROUTINE_BODY", "ROUTINE_DEFINITION", "PARAMETER_STYLE", "IS_DETERMINISTIC",
            "SQL_DATA_ACCESS", "SECURITY_TYPE", "SQL_MODE", "ROUTINE_COMMENT", "CHARACTER_SET_CLIENT", "COLLATION_CONNECTION",
            "DATABASE_COLLATION"))));
    DatabaseDescriptor mysql = new DatabaseDescriptor("mysql", null, null, null);
    mysql.setCatalog(new Catalog(null).addTable("db", new PrivilegeRowsTask(databases, columns("db", "User", "Db", "Select_priv",
        "Insert_priv", "Update_priv", "Delete_priv", "Create_priv", "Drop_priv", "Grant_priv", "Show_db_priv", "Show_view_priv",
        "Alter_priv", "Lock_tables_priv"))));
    if (user != null) {
      // the driver runs SELECT, INSERT, UPDATE and DELETE; the catalogs answer SELECTs
      served.grant(user, Privilege.Select_priv, Privilege.Insert_priv, Privilege.Update_priv, Privilege.Delete_priv, Privilege.Show_db_priv);
      schema.grant(user, Privilege.Select_priv);
      mysql.grant(user, Privilege.Select_priv);
    }
    databases.add(served);
    databases.add(schema);
    databases.add(mysql);
  }

  private static ColumnDefinition2[] columns(String table, String... names) {
    ColumnDefinition2[] columns = new ColumnDefinition2[names.length];
    for (int i = 0; i < names.length; i++) {
      columns[i] = new ColumnDefinition2(i + 1, "def", null, table, table, names[i], names[i], Types.VARCHAR, 10, 0, 0, 0,
          false, true, false, true, true, false, false, null, null, null);
    }
    return columns;
  }

  /** The test of the connection: a query of the test database's sys_connect. */
  int test(String database, PrintStream out, PrintStream err) {
    DatabaseDescriptor target = databases.getDatabase(database != null ? database : args.getValue("database", PRODUCT));
    try {
      if (target == null) {
        throw ErrorFactory2.create(new ErrorInfo(MessageFormatter.format(Messages.DATABASE_DOES_NOT_EXIST, database)));
      }
      ResultSet rows = target.getCatalog().execute(SqlParser.parse("SELECT * FROM sys_connect")).getRows();
      rows.close();
      out.println(MessageFormatter.format(Messages.CONNECTION_TEST_OK));
      return 0;
    } catch (Exception e) {
      err.println(MessageFormatter.format(Messages.ERROR_FORMAT, StringUtils.getMessage(e)));
      return 1;
    }
  }

  /** Opens the port (0: any free one). */
  public void listen() throws Exception {
    server = new ServerSocket(StringUtils.toInt(args.getValue("port", "3306"), 3306));
    logger.log(1, "Daemon", MessageFormatter.format(Messages.SERVER_RUNNING_ON_PORT, PRODUCT, String.valueOf(server.getLocalPort())));
    logger.log(1, "Daemon", MessageFormatter.format(Messages.LOCAL_PORT, String.valueOf(server.getLocalPort())));
  }

  public int getPort() {
    return server.getLocalPort();
  }

  /** Accepts the clients, each on its own thread, up to the maximum number of connections, until stopped. */
  public void serve() throws Exception {
    int maxConnections = StringUtils.toInt(args.getValue("maxc", "25"), 25);
    while (!server.isClosed()) {
      Socket socket;
      try {
        socket = server.accept();
      } catch (java.net.SocketException e) {
        break;
      }
      boolean[] accept = {connectionLog.getCount() < maxConnections};
      listener.onIncomingRequest(socket.getInetAddress().getHostAddress(), socket.getPort(), accept);
      if (!accept[0]) {
        socket.close();
        continue;
      }
      socket.setSoTimeout(StringUtils.toInt(args.getValue("session-timeout", "20"), 20) * 1000);
      Thread thread = new Thread(new MySqlSession(this, socket, connectionIds.incrementAndGet()), "mysql-session");
      thread.setDaemon(true);
      thread.start();
    }
    router.shutdown();
  }

  public void stop() throws Exception {
    server.close();
  }

  /** Whether the client's login is the daemon's user with its password (mysql_native_password); any user when none is set. */
  boolean checkUser(String user, byte[] auth, byte[] scramble) throws Exception {
    String expectedUser = args.getValue("user", null);
    if (expectedUser == null) {
      return true;
    }
    String password = args.getValue("password", "");
    byte[] expected = password.isEmpty() ? new byte[0] : MySqlSession.scramble(password, scramble);
    return expectedUser.equals(user) && java.security.MessageDigest.isEqual(expected, auth);
  }

  PrivilegeStore getDatabases() {
    return databases;
  }

  ConnectionRouter getRouter() {
    return router;
  }

  TransportListener getListener() {
    return listener;
  }

  Logger2 getLogger() {
    return logger;
  }

  int getInactivityTimeout() {
    return StringUtils.toInt(args.getValue("inactivity-timeout", "7200"), 7200);
  }
}
