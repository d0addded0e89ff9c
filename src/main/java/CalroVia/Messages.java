/*
 * Holds the English message texts used across the program and a table that maps each text to the
 * wording actually shown. Each public constant is both its own lookup key and the fallback text.
 * localize returns the mapped wording only for the localizable context, and returns the key
 * unchanged for any other context or when no entry exists. The static format, createException and
 * newBuilder helpers hand the shared INSTANCE to their collaborators as the localizer. A separate
 * group of static methods renders a throwable, its frames and its chain of causes as one string,
 * trimming frames shared with the enclosing throwable and stopping at cycles.
 */
package CalroVia;

import java.util.Collections;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * <p>
 * Defines messages and their translations.
 * </p>
 */
public class Messages implements MessageLocalizer {
  
  /**
   * Each constant's value is the English text itself and also its key in the translations table.
   * The constructor puts entries under these same constants, so editing a text keeps its entry
   * matched, but two constants with identical text would share a single entry.
   */
  public static final String READ_BYTES_ERROR = "Cannot read bytes from the stream.";
  public static final String WRITE_BYTES_ERROR = "Cannot write bytes to the stream.";
  public static final String REQUEST_TIMEOUT  = "The request operation timed out.";
  public static final String OPERATION_UNSUPPORTED = "This operation is not supported.";
  /**
   * Placeholders such as {0} and {1} stay in the text, and localize returns them untouched; it
   * never substitutes arguments.
   */
  public static final String QUERY_UNSUPPORTED = "This query is not supported: '{0}'";
  public static final String PROTOCOL_UNSUPPORTED = "The {0} protocol is not supported in this version of {1}.";
  public static final String LOG_WRITE_ERROR = "The remoting server can't write to the log file at '{0}'. Error: {1}.";
  public static final String EMPTY_CONNECTION_STRING = "The connection string cannot be empty.";
  public static final String DATABASE_CONNECTION_STRING = "The database [{0}] connection string is {1}.";
  public static final String CONNECTION_TEST_OK = "Connection test successful.";
  public static final String SERVER_RUNNING_ON_PORT = "{0} running on port {1}.";
  public static final String SERVER_STARTING = "{0} remoting server is starting.";
  public static final String LOCAL_PORT = "Local port: {0}.";
  public static final String ERROR_FORMAT = "Error: {0}";
  public static final String DAEMON_START_FAILED = "The remoting daemon cannot be started.";
  public static final String HELP_DISPLAY_AND_EXIT = "Display this help and exit.";
  public static final String DATABASE_OPTION_HELP = "The database that clients will use to connect. If multiple databases " +
  		                                                "are specified in the config file, connections are allowed to only the " +
  		                                                "database specified on the command line.";
  public static final String USER_OPTION_HELP = "The user allowed to connect. Use a configuration file to configure " +
  		                                              "multiple users. If a user is specified on the command line, then only " +
  		                                              "that user is given access.";
  public static final String PASSWORD_OPTION_HELP = "The password for the user specified with the user option. If both user " +
  		                                                "and password are set on the command line, the users section in the " +
  		                                                "config file is ignored.";
  public static final String CONNECTION_STRING_OPTION_HELP = "The connection string used to connect to the data source being " + 
                                                              "surfaced.  If no connection string is specified on the command " +
                                                              "line, the connection string is read from the config file.";
  public static final String PORT_OPTION_HELP = "The port number to use to listen for TCP/IP connections. The default is 3306.";
  public static final String MAX_CONNECTIONS_OPTION_HELP = "The maximum number of allowed TCP/IP connections. The default " + 
                                                            "value is 25 connections.";
  public static final String SESSION_TIMEOUT_OPTION_HELP = "The session timeout time in seconds. The default is 20.";
  /**
   * The constructor adds no translation entry for this key, so localize always returns this text
   * exactly as written.
   */
  public static final String INACTIVITY_TIMEOUT_OPTION_HELP = "The client inactivity timeout time in seconds. The default is 7200.";
  public static final String CONFIG_PATH_OPTION_HELP = "The path of the configuration file for the daemon.";
  public static final String PROTOCOL_OPTION_HELP = "The protocol used for remoting. The options are MYSQL or TDS. The default value is MYSQL.";
  public static final String LOG_PATH_OPTION_HELP = "The path of the logfile.";
  public static final String VERBOSITY_OPTION_HELP = "The verbosity of the log. The options are 1 (errors only) or 2 (informational). The default is 1.";
  public static final String TEST_DATABASE_OPTION_HELP = "The database to test the connection with. If this property is not " + 
                                                          "specified, the default database is used.";
  public static final String NODE_ID_OPTION_HELP = "Displays the NodeId of this machine.";
  /**
   * This key also has no translation entry and falls back to its own text.
   */
  public static final String BUILD_NUMBER_OPTION_HELP = "Displays the build number of this JDBC driver.";
  public static final String VERSION_OPTION_HELP = "Displays the version of the driver.";
  public static final String LICENSE_OPTION_HELP = "Installs the license on this machine. This option will prompt you " +
      "for the type of license and other details.";
  public static final String INSTALL_SERVICE_HELP = "Install remoting service.";
  public static final String UNINSTALL_SERVICE_HELP = "Uninstall remoting service.";
  public static final String INCOMING_CONNECTION_LOG = "Incoming connection request from {0}:{1}.";
  public static final String USER_CONNECTED_LOG = "User {0} connected from {1}:{2}.";
  public static final String DSN_NOT_FOUND = "The DSN '{0}' does not exist.";
  public static final String QUERY_SUCCESS = "The {0} was successful: {1} affected results ({2} ms).";
  public static final String QUERY_FAILED = "The {0} failed. Error: {1}.";
  /**
   * Neither this key nor SYSTEM_QUERY_FAILED below is put into the table, so both come back from
   * localize as written.
   */
  public static final String SYSTEM_QUERY_SUCCESS = "The system query {0} was successful: {1} affected results ({2} ms).";
  public static final String SYSTEM_QUERY_FAILED = "The system query {0} failed. Error: {1}.";
  public static final String QUERY_FAILED_DETAIL = "The query failed: '{0}'.";
  public static final String DATABASE_DOES_NOT_EXIST = "The database '{0}' doesn't exist.";
  public static final String CATALOG_REQUIRED = "Please specify a valid catalog in the query.";
  public static final String INVALID_OPERATION = "Invalid operation.";
  public static final String DATABASE_SELECTED = "Selected database '{0}'.";
  public static final String NO_DATABASE_SELECTED = "No selected database.";
  public static final String ACCESS_DENIED = "Access denied for user '{0}'@'{1}'. {2}";
  public static final String PERMISSION_DENIED = "The user {0} does not have the permission for {1}";
  public static final String INVALID_PARAMETER_VALUE = "The '{0}' value for parameter {1} in function '{2}' is invalid.";
  public static final String MULTI_DATABASE_UNSUPPORTED = "The Query on multiple databases is not supported.";
  public static final String INVALID_CONNECTION = "Invalid connection. The current connection could be disconnected or not be available.{0},{1}";
  public static final String INSUFFICIENT_FILTER = "Insufficient filtering condition in WHERE clause for system table '{0}'";
  public static final String ENQUEUE_TRACE = "Enqueue {0},ts={1}(ms),total={2},used={3},len={4}.";
  public static final String SCHEDULE_PACKET_TRACE = "Schedule incoming packet,ts={0}(ms),wait={1}(ms),cost={2}(ms),n={3}.";
  public static final String SCHEDULE_FAILED_TRACE = "Failed attempt to schedule incoming packet,ts={0}(ms),wait={1}(ms),n={2}.";
  public static final String SCHEDULE_THREAD_EXIT_TRACE = "Thread to schedule {0} exited,ts={1}(ms),lifecycle={2}(ms),total={3},used={4},n={5}";
  public static final String SCHEDULE_THREAD_CREATE_TRACE = "Create thread to schedule incoming packet,ts={0}(ms),total={1},used={2},n={3}";
  public static final String SCHEDULE_FATAL_TRACE = "Fatal exception to schedule incoming packet,ts={0}(ms),n={1},{2}";
  /**
   * UNKNOWN_OPTION and MISSING_VALUE have no translation entries and fall back to their own text,
   * placeholder included.
   */
  public static final String UNKNOWN_OPTION = "Unknown option: {0}.";
  public static final String MISSING_VALUE = "The option {0} requires a value.";
  public static final String SMP_THREADS_REQUIRED = "Require more threads to schedule SMP packet,max={0},used={1},n={2}. Please set an appropriate value for \"MaxSmpThreadNum\".";
  
  /*
   * Errors
   */
  public static final String METADATA_LIMIT_EXCEEDED = "This application is unable to connect to Example Data Hub due to a large number of metadata requests. Please reach out to support@vendor.example for help resolving this issue.";
  
  /**
   * Singleton instance.
   */
  public static Messages INSTANCE = new Messages();
  
  /**
   * Table of translations from keys to strings.
   */
  private Hashtable<String,String> translations = null;
  
  /**
   * Constructor.
   */
  protected Messages() {
    // The table is filled once here and afterwards only read by localize. Hashtable throws
    // NullPointerException on a null key or value, so every constant put below must be non-null.
    this.translations = new Hashtable<String,String>();
    
    // Most entries map a key to identical wording, so for them localize returns the same text
    // whether or not the context is localizable.
    translations.put(READ_BYTES_ERROR, "Cannot read bytes from the stream.");
    translations.put(WRITE_BYTES_ERROR, "Cannot write bytes to the stream.");
    // This entry's wording differs from its key, so in the localizable context callers get the
    // mapped text rather than the constant's own. CONNECTION_TEST_OK, SERVER_RUNNING_ON_PORT,
    // DAEMON_START_FAILED and a few others below are mapped the same way.
    translations.put(REQUEST_TIMEOUT, "The request operation is timeout.");
    translations.put(OPERATION_UNSUPPORTED, "The operation is not supported.");
    translations.put(QUERY_UNSUPPORTED, "This query is not supported: '{0}'");
    translations.put(PROTOCOL_UNSUPPORTED, "The {0} protocol is not supported in this version of {1}.");
    translations.put(LOG_WRITE_ERROR, "The remoting server can't write to the log file at '{0}'. Error: {1}.");
    translations.put(EMPTY_CONNECTION_STRING, "The connection string cannot be empty.");
    translations.put(DATABASE_CONNECTION_STRING, "The database [{0}] connection string is {1}.");
    translations.put(CONNECTION_TEST_OK, "Test connection successful.");
    translations.put(SERVER_RUNNING_ON_PORT, "{0} remoting server starts.");
    translations.put(SERVER_STARTING, "{0} remoting server is starting.");
    translations.put(LOCAL_PORT, "Local port: {0}.");
    translations.put(ERROR_FORMAT, "Error: {0}");
    translations.put(DAEMON_START_FAILED, "The remoting daemon could not be started.");
    translations.put(HELP_DISPLAY_AND_EXIT, "Display this help and exit.");
    translations.put(DATABASE_OPTION_HELP, "The database that clients will use to connect. If multiple databases " +
                                           "are specified in the config file, connections are allowed to only the " + 
                                           "database specified on the command line.");
    translations.put(USER_OPTION_HELP, "The user allowed to connect. Use a configuration file to configure " + 
                                       "multiple users. If a user is specified on the command line, then only " + 
                                       "that user is given access.");
    translations.put(PASSWORD_OPTION_HELP, "The password for the user specified with the user option. If both user " + 
                                           "and password are set on the command line, the users section in the " +
                                           "config file is ignored.");
    translations.put(CONNECTION_STRING_OPTION_HELP, "The connection string used to connect to the data source being " + 
                                                    "surfaced.  If no connection string is specified on the command " +
                                                    "line, the connection string is read from the config file.");
    translations.put(PORT_OPTION_HELP, "The port number to use to listen for TCP/IP connections. The default is 3306.");
    translations.put(MAX_CONNECTIONS_OPTION_HELP, "The maximum number of allowed TCP/IP connections. The default " + 
                                                  "value is 25 connections.");
    translations.put(SESSION_TIMEOUT_OPTION_HELP, "The session timeout time in seconds. The default is 20.");
    translations.put(CONFIG_PATH_OPTION_HELP, "The path of configuration file for the daemon.");
    translations.put(PROTOCOL_OPTION_HELP, "The protocol used for remoting. The options are: MYSQL or TDS. The default value is MYSQL.");
    translations.put(LOG_PATH_OPTION_HELP, "The path of the logfile.");
    translations.put(VERBOSITY_OPTION_HELP, "The verbosity of the log. The options are 1 (errors only), 2 (informational). The default is 1.");
    translations.put(TEST_DATABASE_OPTION_HELP, "The database to test the connection with. If this property is not " + 
                                                "specified, the default database is used.");
    translations.put(NODE_ID_OPTION_HELP, "Displays the NodeId of this machine.");
    translations.put(VERSION_OPTION_HELP, "Displays the version of the driver." );
    translations.put(LICENSE_OPTION_HELP, "Installs the license on this machine. This option will prompt you " +
              "for the type of license and other details.");
    translations.put(INSTALL_SERVICE_HELP, "Install remoting service.");
    translations.put(UNINSTALL_SERVICE_HELP, "Uninstall remoting service.");
    translations.put(INCOMING_CONNECTION_LOG, "Incoming connection request from: {0}:{1}.");
    translations.put(USER_CONNECTED_LOG, "User {0} connected from {1}:{2}.");
    translations.put(QUERY_FAILED_DETAIL, "The query fails, the reason is '{0}'.");
    translations.put(QUERY_SUCCESS, "The {0} was successful: {1} affected results ({2} ms).");
    translations.put(QUERY_FAILED, "The {0} failed. Error: {1}.");
    translations.put(DSN_NOT_FOUND, "The DSN '{0}' does not exist.");
    translations.put(DATABASE_DOES_NOT_EXIST, "The database '{0}' doesn't exist.");
    translations.put(INVALID_OPERATION, "Invalid operation.");
    translations.put(DATABASE_SELECTED, "Selected database '{0}'.");
    translations.put(ACCESS_DENIED, "Access denied for user '{0}'@'{1}'. {2}");
    translations.put(PERMISSION_DENIED, "The user {0} does not have the permission for {1}");
    translations.put(INVALID_PARAMETER_VALUE, "The '{0}' value for parameter {1} in function '{2}' is invalid.");
    translations.put(MULTI_DATABASE_UNSUPPORTED, "The Query on multiple databases is not supported.");
    
    // The trace messages map to identical text, keeping their comma-separated name=value fields
    // unchanged.
    translations.put(ENQUEUE_TRACE, "Enqueue {0},ts={1}(ms),total={2},used={3},len={4}.");
    translations.put(SCHEDULE_PACKET_TRACE, "Schedule incoming packet,ts={0}(ms),wait={1}(ms),cost={2}(ms),n={3}.");
    translations.put(SCHEDULE_FAILED_TRACE, "Failed attempt to schedule incoming packet,ts={0}(ms),wait={1}(ms),n={2}.");
    translations.put(SCHEDULE_THREAD_CREATE_TRACE, "Create thread to schedule incoming packet,ts={0}(ms),total={1},used={2},n={3}");
    translations.put(SCHEDULE_THREAD_EXIT_TRACE, "Thread to schedule {0} exited,ts={1}(ms),lifecycle={2}(ms),total={3},used={4},n={5}");
    translations.put(SCHEDULE_FATAL_TRACE, "Fatal exception to schedule incoming packet,ts={0}(ms),n={1},{2}");
    translations.put(INVALID_CONNECTION, "Invalid connection. The current connection could be disconnected or not be available.{0},{1}");
    translations.put(NO_DATABASE_SELECTED, "No selected database.");
    
    /*
     * Errors
     */
    translations.put(METADATA_LIMIT_EXCEEDED, "This application is unable to connect to Example Data Hub due to " +
        "a large number of metadata requests. Please reach out to support@vendor.example for help resolving this issue.");

    // Entries need not follow the order in which the constants are declared; only the key matters
    // for lookup.
    translations.put(INSUFFICIENT_FILTER, "Insufficient filtering condition in WHERE clause for system table '{0}'");
    translations.put(SMP_THREADS_REQUIRED, "Require more threads to schedule SMP packet,max={0},used={1},n={2}. Please set an appropriate value for \"MaxSmpThreadNum\".");
    translations.put(CATALOG_REQUIRED, "Please specify a valid catalog in the query.");
  }

  /**
   * Returns the mapped wording for key only when context equals MessageFormatter.LOCALIZABLE. For
   * any other context the key comes back unchanged. context must be non-null, because equals is
   * called on it.
   */
  @Override
  public String localize(String context, String key) {
    // Defaults to the key, so a missing entry or a non-localizable context still yields readable
    // text.
    String result = key;
    if (context.equals(MessageFormatter.LOCALIZABLE)) {
      // A Hashtable lookup with a null key throws NullPointerException, so key must be non-null on
      // this path. An unknown key yields null here.
      String tmp = translations.get(key);
      // Only a mapped value that passes this check replaces the default. For example, looking up
      // UNKNOWN_OPTION finds no entry and returns its own text with the {0} placeholder intact.
      if (!StringUtils.isNullOrEmpty(tmp)) {
        result = tmp;
      }
    }
    return result;
  }
  
  /**
   * Formats key with args using the shared INSTANCE as the localizer. key should be one of the
   * constants above for a translation to apply.
   */
  public static String format(String key, Object... args) {
    return MessageFormatter.format(INSTANCE, key, args);
  }
  
  /**
   * Builds a ServiceException through MessageFormatter, with INSTANCE as the localizer for key.
   */
  public static ServiceException createException(String prefix, String key, Object... args) {
    return MessageFormatter.createException(INSTANCE, prefix, key, args);
  }
  
  /**
   * Starts an ErrorInfo.Builder whose message is set from key and args through INSTANCE, and
   * leaves the caller to finish the builder.
   */
  public static ErrorInfo.Builder newBuilder(String key, Object... args) {
    return new ErrorInfo.Builder().setMessage(INSTANCE, key, args);
  }
  
  /** The prefix to identify causing exception in the full stack trace. */
  private static final String CAUSED_BY_PREFIX = "Caused by: ";

  /**
   * Gets the full stack trace of the throwable.
   * @param t The throwable.
   * @return The full stack trace.
   */
  public static String toFullString(Throwable t) {
    // Collects the whole trace in one builder. The throwable must be non-null, because appendTrace
    // calls its methods directly.
    StringBuilder sb = new StringBuilder();
    appendTrace(sb, t);
    return sb.toString();
  }

  /**
   * Appends the stack trace of a throwable to a string buffer.
   * @param sb String buffer to which the stack trace is appended.
   * @param throwable The throwable whose stack trace to append.
   */
  private static void appendTrace(StringBuilder sb, Throwable throwable) {
    // Append message.
    sb.append(throwable.getMessage()).append(StringUtils.NEW_LINE);
    // Tracks throwables by identity rather than by equals. A cause chain that loops back to an
    // earlier object is caught even if equals is overridden, and two distinct but equal throwables
    // are both printed.
    Set<Throwable> handled = Collections.newSetFromMap(new IdentityHashMap<Throwable, Boolean>());
    // The starting throwable is registered first, so a cause that points back to it is reported as
    // circular instead of being printed again.
    handled.add(throwable);
    // A null stack trace is treated as empty, so neither the loop below nor the common-frame
    // comparison in appendCause needs a null check.
    StackTraceElement[] trace = (throwable.getStackTrace() != null) ? throwable.getStackTrace()
        : new StackTraceElement[0];

    // Append stack trace elements.
    for (StackTraceElement stl : trace) {
      // Each frame goes on its own line after a tab and "at ". A null message from getMessage
      // above is appended as the word null.
      sb.append("\tat " + stl).append(StringUtils.NEW_LINE);
    }

    // Append cause and its stack trace.
    Throwable cause = throwable.getCause();
    // Only the top-level throwable prints all of its frames. Its trace is handed to the first
    // cause as the comparison base, so that cause can leave out the trailing frames it shares.
    if (cause != null) {
      appendCause(sb, cause, CAUSED_BY_PREFIX, trace, handled);
    }
  }

  /**
   * Appends cause and its stack trace to the buffer.
   * @param sb The string buffer to which the cause and its stack trace are appended.
   * @param cause The cause.
   * @param prefix The prefix to append to the cause.
   * @param causedTrace The stack trace of the causing exception.
   * @param handled A set of throwables that have already been handled.
   */
  private static void appendCause(
      StringBuilder sb,
      Throwable cause,
      String prefix,
      StackTraceElement[] causedTrace,
      Set<Throwable> handled) {
    // A cause already seen in this chain gets a one-line marker with its message and ends the
    // recursion, so a cyclic chain cannot loop forever.
    if (handled.contains(cause)) {
      // String concatenation turns a null message into the word null inside the marker.
      sb.append("\t[CIRCULAR REFERENCE:" + cause.getMessage() + "]").append(StringUtils.NEW_LINE);
      return;
    }
    // Registered before recursing, so a later link that points back here hits the check above.
    handled.add(cause);
    // As in appendTrace, a null trace becomes empty. With no frames, framesInCommon stays 0 and
    // only the message line is written.
    StackTraceElement[] trace = (cause.getStackTrace() != null) ? cause.getStackTrace()
        : new StackTraceElement[0];

    // Get stack trace elements and find common trace with the caused one.
    int framesInCommon = 0;
    // m and n walk both traces backwards from their last frame while the frames are equal. After
    // the loop, trace[0..m] holds the frames unique to this cause.
    int m = trace.length - 1;
    int n = causedTrace.length - 1;
    // Example: a cause with 5 frames whose last 2 equal the last 2 of a 3-frame enclosing trace
    // ends with m = 2, n = 0 and framesInCommon = 2. Frames 0 to 2 are printed, followed by "... 2
    // more". The m and n bounds stop the loop as soon as either trace runs out.
    while (m >= 0 && n >= 0 && trace[m].equals(causedTrace[n])) {
      m--;
      n--;
      framesInCommon++;
    }

    // Append cause message.
    sb.append(prefix).append(cause.getMessage()).append(StringUtils.NEW_LINE);

    // Append specific stack trace elements.
    for (int i = 0; i <= m; i++) {
      // Prints only the frames unique to this cause. If every frame is shared, m is -1 and no
      // frame lines are printed.
      sb.append("\tat " + trace[i]).append(StringUtils.NEW_LINE);
    }
    // The count line is left out when no trailing frames are shared.
    if (framesInCommon != 0) {
      sb.append("\t... " + framesInCommon + " more").append(StringUtils.NEW_LINE);
    }

    // Each nested cause is compared with this cause's frames rather than the top-level ones,
    // because trace is passed on as the next causedTrace.
    Throwable nestedCause = cause.getCause();
    if (nestedCause != null) {
      // Nested causes are always labelled "Caused by: ", whatever prefix this call received.
      // Recursion depth grows with the length of the cause chain.
      appendCause(sb, nestedCause, "Caused by: ", trace, handled);
    }
  }
}
