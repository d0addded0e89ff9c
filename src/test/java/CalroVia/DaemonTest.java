package CalroVia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The remoting daemon against the stand-in, queried by MariaDB's JDBC driver (a MySQL client).
 */
class DaemonTest {
    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();
    private static RemotingDaemon daemon;

    @BeforeAll
    static void start() throws Exception {
        ParsedArgs args = new CommandLineParser().parse(RemotingDaemon.options(), new String[] {"--port", "0", "--user", "admin",
                "--password", "secret", "--database", "ServiceNow", "--verbosity", "2", "--connection", StandIn.url() + "User=admin;Password=admin"});
        daemon = new RemotingDaemon(args, new Logger2(2, new PrintStream(LOG, true)));
        daemon.open();
        daemon.listen();
        Thread serving = new Thread(() -> {
            try {
                daemon.serve();
            } catch (Exception e) {
                // stopped
            }
        });
        serving.setDaemon(true);
        serving.start();
    }

    @AfterAll
    static void stop() throws Exception {
        daemon.stop();
    }

    private static Connection client(String database, String password) throws SQLException {
        return DriverManager.getConnection("jdbc:mariadb://127.0.0.1:" + daemon.getPort() + "/" + database, "admin", password);
    }

    private static List<String> rows(Connection connection, String sql) throws Exception {
        List<String> rows = new ArrayList<String>();
        try (ResultSet r = connection.createStatement().executeQuery(sql)) {
            while (r.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= r.getMetaData().getColumnCount(); i++) {
                    row.append(i > 1 ? "|" : "").append(r.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    @Test
    void aMySqlClientGetsTheDriversRowsAndTheCatalogTables() throws Exception {
        String select = "SELECT number, priority FROM incident WHERE priority = '1'";
        try (Connection client = client("ServiceNow", "secret"); Connection driver = StandIn.connect("")) {
            List<String> rows = rows(client, select);
            assertEquals(rows(driver, select), rows);
            assertTrue(rows.size() > 0);
            assertTrue(rows(client, "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES").contains("incident"));
            assertEquals(List.of("incident|number"), rows(client, "SELECT TABLE_NAME, COLUMN_NAME FROM information_schema.COLUMNS WHERE TABLE_NAME = 'incident' AND COLUMN_NAME = 'number'"));
            assertEquals(List.of("GetRecord|PROCEDURE"), rows(client, "SELECT ROUTINE_NAME, ROUTINE_TYPE FROM INFORMATION_SCHEMA.ROUTINES WHERE ROUTINE_NAME = 'GetRecord'"));
            assertEquals(List.of("admin|ServiceNow|Y|N"), rows(client, "SELECT User, Db, Select_priv, Create_priv FROM mysql.db WHERE Db = 'ServiceNow'"));
            // CALL runs the procedure through StoredProcedureCall and the driver's prepareCall: EXEC's row
            String record = "7654500d1b4ff3eb4c09241fda87659a";
            assertEquals(rows(driver, "EXEC GetRecord TableName = 'incident', SysId = '" + record + "'"),
                    rows(client, "CALL GetRecord('incident', '" + record + "')"));
            assertTrue(assertThrows(SQLException.class, () -> client.createStatement().execute("CALL GetRecord('incident')"))
                    .getMessage().contains("No procedure matches the given name and parameter types."));
            SQLException unknown = assertThrows(SQLException.class, () -> client.createStatement().execute("USE nosuch"));
            assertEquals(1049, unknown.getErrorCode());
            assertTrue(unknown.getMessage().contains("The database 'nosuch' doesn't exist."));
        }
        SQLException denied = assertThrows(SQLException.class, () -> client("ServiceNow", "wrong"));
        assertEquals(1045, denied.getErrorCode());
        assertTrue(denied.getMessage().contains("Access denied for user 'admin'@'127.0.0.1'. (using password: YES)"));
        String log = LOG.toString();
        for (String line : new String[] {"CalroVia remoting server is starting.", "CalroVia running on port " + daemon.getPort() + ".",
                "Incoming connection request from 127.0.0.1:", "User admin connected from 127.0.0.1:", "[Query] " + select,
                "The query was successful: "}) {
            assertTrue(log.contains(line), line);
        }
    }

    @Test
    void aPreparedStatementRunsWithItsValuesBound() throws Exception {
        try (Connection client = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:" + daemon.getPort() + "/ServiceNow?useServerPrepStmts=true", "admin", "secret");
             Connection driver = StandIn.connect("")) {
            java.sql.PreparedStatement statement = client.prepareStatement("SELECT number, priority FROM incident WHERE priority = ? AND number <> ?");
            statement.setString(1, "1");
            statement.setString(2, "it's");
            List<String> rows = new ArrayList<String>();
            try (ResultSet r = statement.executeQuery()) {
                while (r.next()) {
                    rows.add(r.getString(1) + "|" + r.getString(2));
                }
            }
            assertEquals(rows(driver, "SELECT number, priority FROM incident WHERE priority = '1' AND number <> 'it''s'"), rows);
            // a TIME value comes in MySQL's binary layout (sign, days, hours, minutes, seconds)
            java.sql.PreparedStatement timed = client.prepareStatement("SELECT number FROM incident WHERE number = 'INC0000001' AND ? = '10:30:05'");
            timed.setTime(1, java.sql.Time.valueOf("10:30:05"));
            try (ResultSet r = timed.executeQuery()) {
                assertTrue(r.next());
                assertEquals("INC0000001", r.getString(1));
            }
            statement.clearParameters();
            statement.close();
        }
        // COM_STMT_RESET (which this client does not send): CachedPrepareExecutor forgets the values bound
        StatementCache cache = new StatementCache();
        ServerPreparedStatement prepared = new ServerPreparedStatement("7", "SELECT number FROM incident WHERE priority = ? AND state = '?'");
        prepared.parameterValues[0] = "1";
        assertEquals("SELECT number FROM incident WHERE priority = '1' AND state = '?'", prepared.bind());
        cache.add(prepared);
        CachedPrepareExecutor reset = new CachedPrepareExecutor(new SessionContext("1"), new MySqlSession(daemon, new java.net.Socket(), 1), cache);
        reset.execute(new ExecuteRequest(ExecuteRequest.COM_STMT_RESET, "7"));
        assertEquals("SELECT number FROM incident WHERE priority = NULL AND state = '?'", cache.find("7").bind());
        assertEquals("No prepared SQL statement.",
                assertThrows(Exception.class, () -> reset.execute(new ExecuteRequest(ExecuteRequest.COM_STMT_RESET, "8"))).getMessage());
        assertTrue(LOG.toString().contains("COM_STMT_RESET 7"));
    }

    @Test
    void theConnectionRegistryCountsAClientsStatementsAndMayDisableIt() throws Exception {
        waitForNoConnections();
        try (Connection client = client("ServiceNow", "secret")) {
            rows(client, "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES");
            rows(client, "SELECT number FROM incident LIMIT 1");
            ConnectionInfo2[] entries = ConnectionRegistry.findEntries("ServiceNow", null);
            assertEquals(1, entries.length);
            assertEquals(2, entries[0].count);
            assertEquals(1, ConnectionRegistry.findEntries(null, entries[0].id).length);
            ConnectionRegistry.setEnabled(entries[0].id, false);
            assertTrue(assertThrows(SQLException.class, () -> rows(client, "SELECT number FROM incident LIMIT 1")).getMessage()
                    .contains("Invalid connection. The current connection could be disconnected or not be available."));
        }
        waitForNoConnections();
        assertEquals(0, ConnectionRegistry.findEntries(null, null).length);
    }

    /** The daemon forgets a connection when its session ends, on the session's thread. */
    private static void waitForNoConnections() throws InterruptedException {
        for (int i = 0; i < 100 && ConnectionRegistry.findEntries(null, null).length > 0; i++) {
            Thread.sleep(20);
        }
    }

    @Test
    void theRouterSharesTheLocalConnectionAndPassesOthersOnByDialect() throws Exception {
        ConnectionProviderRouter router = new ConnectionProviderRouter();
        List<String> connected = new ArrayList<String>();
        router.registerProvider("ProviderBase", (host, user, password, database) -> new DbConnection(ServiceNowDriver.URL_PREFIX + host, null, null));
        router.registerProvider("PgSQL", (host, user, password, database) -> new DbConnection(ServiceNowDriver.URL_PREFIX + host + ";User=" + user, null, null));
        router.addListener(connection -> connected.add(connection.getUrl()));
        DbConnection local = router.getConnection(new LocalDatabase("a", "URL=http://127.0.0.1:1", null, null));
        assertSame(local, router.getConnection(new LocalDatabase("b", "URL=http://127.0.0.1:2", null, null)));
        DbConnection passed = router.getConnection(new TypedDatabaseDescriptor("p", "URL=http://127.0.0.1:3", "u", "x", Protocol.PgSQL));
        assertEquals(List.of("jdbc:servicenow:URL=http://127.0.0.1:1", "jdbc:servicenow:URL=http://127.0.0.1:3;User=u"), connected);
        assertEquals("The TDS protocol is not supported in this version of the remoting daemon.", assertThrows(Exception.class,
                () -> router.getConnection(new TypedDatabaseDescriptor("t", "x", null, null, Protocol.TDS))).getMessage());
        router.shutdown();
        assertEquals(null, passed.getConnection());
        assertTrue(local.getConnection() != null);
    }

    @Test
    void theParserRejectsUnknownOptionsAndMissingValues() throws Exception {
        OptionSet options = RemotingDaemon.options();
        CommandLineParser parser = new CommandLineParser();
        assertEquals("Unknown option: --nosuch.", assertThrows(QueryException.class, () -> parser.parse(options, new String[] {"--nosuch"})).getMessage());
        assertEquals("The option --port requires a value.", assertThrows(QueryException.class, () -> parser.parse(options, new String[] {"--port"})).getMessage());
        assertEquals("The option --port requires a value.", assertThrows(QueryException.class, () -> parser.parse(options, new String[] {"--port", "--user", "u"})).getMessage());
        // a value that is no option is taken even when it starts with '-'; an optional value may be left out
        ParsedArgs args = parser.parse(options, new String[] {"-PORT", "-1", "--test", "--user", "u"});
        assertEquals("-1", args.getValue("port", null));
        assertEquals(null, args.getValue("test", null));
        assertTrue(args.has("test"));
        OptionSet required = new OptionSet().add(new Option("connection", "", true, false, true));
        assertEquals("The option connection requires a value.", assertThrows(QueryException.class, () -> parser.parse(required, new String[0])).getMessage());
        // the daemon's start: the error and the help; --help; the licence stays refused; TDS is not served
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        assertEquals(1, RemotingDaemon.run(new String[] {"--nosuch"}, new PrintStream(out), new PrintStream(err)));
        assertTrue(err.toString().startsWith("Unknown option: --nosuch."));
        assertTrue(err.toString().contains(Messages.PORT_OPTION_HELP));
        assertEquals(0, RemotingDaemon.run(new String[] {"--help"}, new PrintStream(out), new PrintStream(err)));
        assertTrue(out.toString().contains("--connection value"));
        assertEquals(1, RemotingDaemon.run(new String[] {"--license"}, new PrintStream(out), new PrintStream(err)));
        assertTrue(err.toString().contains("Error: This operation is not supported."));
        assertEquals(1, RemotingDaemon.run(new String[] {"--protocol", "TDS", "--connection", "URL=x"}, new PrintStream(out), new PrintStream(err)));
        assertTrue(err.toString().contains("The TDS protocol is not supported in this version of CalroVia."));
    }

    @Test
    void theCommandBaseResolvesTheDatabaseOfAQuery() throws Exception {
        PrivilegeStore databases = new PrivilegeStore();
        DatabaseDescriptor served = new DatabaseDescriptor("ServiceNow", null, null, null);
        DatabaseDescriptor schema = new DatabaseDescriptor("INFORMATION_SCHEMA", null, null, null);
        served.setCatalog(new Catalog(null));
        schema.setCatalog(new Catalog(null));
        databases.add(served);
        databases.add(schema);
        ConnectionContext context = new ConnectionContext(databases, new SessionContext("1"));
        DatabaseQueryCommand command = new DatabaseQueryCommand(context, null);
        // no database named and none selected: INFORMATION_SCHEMA; else the selected one; the names as served
        assertSame(schema.getCatalog(), command.getCatalog(new String[0]));
        context.setDefaultDatabase("ServiceNow");
        assertSame(served.getCatalog(), command.getCatalog(new String[0]));
        assertEquals(List.of("INFORMATION_SCHEMA"), List.of(command.queryFactory.getDatabaseNames("SELECT * FROM information_schema.TABLES")));
        assertEquals("Unknown database 'nosuch'.", assertThrows(Exception.class, () -> command.getCatalog(new String[] {"nosuch"})).getMessage());
        assertEquals(Messages.MULTI_DATABASE_UNSUPPORTED,
                assertThrows(SQLFeatureNotSupportedException.class, () -> command.getCatalog(new String[] {"ServiceNow", "INFORMATION_SCHEMA"})).getMessage());
        // a session's own catalog answers for every database but INFORMATION_SCHEMA and mysql
        Catalog own = new Catalog(null);
        context.getSession().defaultCatalog = own;
        assertSame(own, command.getCatalog(new String[] {"ServiceNow", "INFORMATION_SCHEMA"}));
        assertSame(own, command.getCatalog(new String[] {"ServiceNow"}));
        assertSame(schema.getCatalog(), command.getCatalog(new String[] {"INFORMATION_SCHEMA"}));
    }
}
