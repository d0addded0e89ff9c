package CalroVia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import org.junit.jupiter.api.Test;

/**
 * The data-access providers. The MariaDB and PostgreSQL tests connect to the servers that
 * .ci/databases starts (MariaDB on 127.0.0.1:13326, PostgreSQL on 127.0.0.1:15432), through the
 * stand-ins of the maker's drivers in stubs/drivers.
 */
class DataAccessTest {
    static final String MARIADB_URL = "jdbc:mariadb:Server=127.0.0.1;Port=13326;Database=calrovia;User=calrovia;Password=calrovia";
    /** The real driver's own URL: a provider without a driver of its own gets it from DriverManager. */
    static final String MARIADB_PLAIN_URL = "jdbc:mariadb://127.0.0.1:13326/calrovia?user=calrovia&password=calrovia";

    static final String POSTGRESQL_URL = "jdbc:postgresql://127.0.0.1:15432/calrovia?user=postgres";

    private static Connection2 owner(String url) {
        return new Connection2(Map.of("URL", url));
    }

    private static ColumnInfo col(String name, int type, int size) {
        return new ColumnInfo(0, null, null, null, name, type, 0, size, size, 0, false, true, false, true, false, false, false, null, null, null);
    }

    private static String names(List<ColumnInfo> columns) {
        return String.join(" ", columns.stream().map(ColumnInfo::getName).toArray(String[]::new));
    }

    private static TypeInfo type(Vector types, String name) {
        for (Object t : types) {
            if (((TypeInfo) t).typeName.equals(name)) {
                return (TypeInfo) t;
            }
        }
        return null;
    }

    private static void run(BaseDataAccess access, String sql) throws Exception {
        access.execute(new ErrorListener(new QueryObject(sql, null, QueryType.UNKNOWN), 1), null, 0);
    }

    @Test
    void mariaDbProviderConnectsThroughItsDriverNameAndListsATable() throws Exception {
        CDataMariaDBDataAccess access = new CDataMariaDBDataAccess(new Connection2(Map.of("URL", MARIADB_URL)));
        try {
            run(access, "DROP TABLE IF EXISTS da_orders");
            run(access, "CREATE TABLE da_orders (id INT PRIMARY KEY, customer VARCHAR(40) NOT NULL, total DECIMAL(10,2))");
            TableRecord[] tables = access.getMetadataProvider().getTables("calrovia", null, "da_orders");
            assertEquals(1, tables.length);
            assertEquals("da_orders", tables[0].getName());
            ColumnInfo[] columns = access.getMetadataProvider().getColumns("calrovia", null, "da_orders");
            assertEquals("id customer total", String.join(" ", Arrays.stream(columns).map(ColumnInfo::getName).toArray(String[]::new)));
            assertTrue(columns[0].isKey());
            assertEquals(java.sql.Types.VARCHAR, columns[1].getDataType());
            assertEquals(40, columns[1].getSize());
            assertFalse(columns[1].isNullable());
            assertEquals(0, access.getMetadataProvider().getTables("otherdb", null, "da_orders").length);
            assertEquals(1, new ConfiguredReader(access, false, false).getTables("otherdb", null, "da_orders").length);
            assertEquals("CDATAMariaDBDataAccess", access.getDataAccessName());
            assertTrue(access.getProviderConfig().externalDriver && access.getProviderConfig().cdataDriver);
        } finally {
            access.close();
        }
    }

    @Test
    void flavorInfoGivesTheStatusQueryTheServerRuns() throws Exception {
        CDataMariaDBDataAccess access = new CDataMariaDBDataAccess(new Connection2(Map.of("URL", MARIADB_URL)));
        try {
            Connection connection = access.getConnection();
            DatabaseMetaData meta = connection.getMetaData();
            DatabaseFlavorInfo flavor = new DatabaseFlavorInfo(meta.getDatabaseProductName(),
                new ServerVersion(meta.getDatabaseMajorVersion(), meta.getDatabaseMinorVersion()));
            String query = flavor.getMasterStatusQuery();
            assertEquals("show master status", query);
            try (Statement stmt = connection.createStatement(); ResultSet rs = stmt.executeQuery(query)) {
                assertTrue(rs.next(), "the server writes a binlog");
                assertTrue(rs.getString("File").startsWith("binlog."));
            }
        } finally {
            access.close();
        }
    }

    @Test
    void flavorInfoPicksTheQueryByVersionAndRefusesOtherServers() throws Exception {
        assertEquals("show binary log status", new DatabaseFlavorInfo("MySQL", new ServerVersion(8, 4)).getMasterStatusQuery());
        assertEquals("show binary log status", new DatabaseFlavorInfo("mysql", new ServerVersion(9, 0)).getMasterStatusQuery());
        assertEquals("show master status", new DatabaseFlavorInfo("MySQL", new ServerVersion(8, 0)).getMasterStatusQuery());
        assertEquals("show master status", new DatabaseFlavorInfo("MySQL", null).getMasterStatusQuery());
        Exception e = assertThrows(Exception.class, () -> new DatabaseFlavorInfo("Oracle", new ServerVersion(19, 0)));
        assertEquals("UnSupported server: Oracle", e.getMessage());
    }

    @Test
    void providersKnowTheirUrlsAndNames() throws Exception {
        assertTrue(CDataMariaDBDataAccess.acceptsUrl("jdbc:mariadb:Server=x"));
        assertFalse(CDataMariaDBDataAccess.acceptsUrl("jdbc:mysql://x"));
        assertTrue(SageIntacctDataAccess.isSageIntacctUrl("jdbc:SageIntacct:User=x"));
        assertFalse(SageIntacctDataAccess.isSageIntacctUrl(""));
        assertTrue(Dynamics365Access.isDynamics365Source("jdbc:dynamics365:OrganizationUrl=https://x"));
        assertFalse(Dynamics365Access.isDynamics365Source("jdbc:sageintacct:"));
        Connection2 owner = new Connection2(Map.of());
        SageIntacctDataAccess sage = new SageIntacctDataAccess(owner);
        assertEquals("SageIntacct CDATASageIntacctDataAccess", sage.getProviderName() + " " + sage.getDataAccessName());
        assertTrue(sage.getProviderConfig().customProvider);
        Dynamics365Access dynamics = new Dynamics365Access(owner);
        dynamics.initialize(true);
        assertTrue(dynamics.getProviderConfig().lazyLoad);
        assertEquals("Dynamics365 CDATADynamics365DataAccess", dynamics.getProviderName() + " " + dynamics.getDataAccessName());
        ServiceException e = assertThrows(ServiceException.class, () -> dynamics.prepareConnection());
        assertEquals("Dynamics365", e.getLocation());
    }

    @Test
    void kafkaProviderAddsAlterAndWritesCustomColumnsAsCreateTable() throws Exception {
        KafkaDataAccess kafka = new KafkaDataAccess(owner(MARIADB_PLAIN_URL));
        try {
            kafka.initialize(false);
            assertEquals("ALTER", kafka.metadataOptions.operations[kafka.metadataOptions.operations.length - 1]);
            assertTrue(kafka.metadataOptions.allowAlter && !kafka.metadataOptions.refresh);
            run(kafka, "DROP TABLE IF EXISTS k_topic");
            run(kafka, "CREATE TABLE k_topic (`Partition` INT, `Offset` BIGINT, `Timestamp` DATETIME, id INT PRIMARY KEY, name VARCHAR(20))");
            ColumnDefinition extra = new ColumnDefinition();
            extra.name = "note";
            extra.dataType = "VARCHAR";
            extra.length = "10";
            ColumnList<ColumnDefinition> defs = new ColumnList<ColumnDefinition>();
            defs.add(extra);
            String sql = kafka.translateQuery(new WrappedStatement(new CustomColumnSource(new TableRef("calrovia", null, "k_topic"), defs)));
            assertEquals("CREATE TABLE \"calrovia\".\"k_topic\" (\"id\" INT NOT NULL PRIMARY KEY, \"name\" VARCHAR(20), \"note\" VARCHAR(10))", sql);

            RowList rows = new RowList(new ColumnInfo[] { col("id", Types.VARCHAR, 10), col("name", Types.VARCHAR, 40), col("note", Types.VARCHAR, 5) }, new ArrayList<Object[]>());
            TableOptions options = new TableOptions(TableOptions.ALTER | TableOptions.ALTER_TYPE | TableOptions.ALTER_SIZE | TableOptions.DROP_COLUMN);
            BaseDataAccess base = new SageIntacctDataAccess(owner(MARIADB_PLAIN_URL));
            RowResult plain = base.prepareRequest(rows, new TableRef("calrovia", null, "k_topic"), options);
            base.close();
            assertEquals("note|id|name|Partition Offset Timestamp", names(plain.added) + "|" + names(plain.typeChanged) + "|" + names(plain.sizeChanged) + "|" + names(plain.dropped));
            RowResult result = kafka.prepareRequest(rows, new TableRef("calrovia", null, "k_topic"), options);
            assertEquals("note|||", names(result.added) + "|" + names(result.typeChanged) + "|" + names(result.sizeChanged) + "|" + names(result.dropped));
            assertEquals(TableOptions.ALTER | TableOptions.ALTER_TYPE | TableOptions.ALTER_SIZE | TableOptions.DROP_COLUMN, options.flags);
            assertTrue(KafkaDataAccess.isKafkaUrl("jdbc:apachekafka:BootstrapServers=x") && !KafkaDataAccess.isKafkaUrl(null));
        } finally {
            kafka.close();
        }
    }

    @Test
    void couchbaseProviderListsItsTypesAndChecksATable() throws Exception {
        CouchbaseSyncDataAccess couchbase = new CouchbaseSyncDataAccess(owner(POSTGRESQL_URL));
        try {
            Vector types = couchbase.getTypeInfo();
            assertEquals(6, types.size());
            TypeInfo timestamp = type(types, "TIMESTAMP");
            assertEquals(132184, timestamp.dataType);
            assertEquals(Types.TIMESTAMP, timestamp.realDataType);
            assertEquals("VARCHAR({0})", type(types, "VARCHAR").createFormat);
            assertTrue(couchbase.getProviderConfig().useTableNameColumn);
            assertEquals("SyncCouchbase CDATASyncCouchbaseDataAccess", couchbase.getProviderName() + " " + couchbase.getDataAccessName());
            assertTrue(CouchbaseSyncDataAccess.acceptsUrlName("jdbc:couchbasesync:x;SyncCouchbase=1") && !CouchbaseSyncDataAccess.acceptsUrlName("jdbc:couchbase:"));
            run(couchbase, "CREATE TABLE IF NOT EXISTS cb_docs (id INT)");
            // runs SELECT * FROM "public"."cb_docs"; a missing table is no error
            couchbase.ensureTableExists(new TableRef(null, "public", "cb_docs"), true);
            couchbase.ensureTableExists(new TableRef(null, "public", "cb_missing"), true);
        } finally {
            couchbase.close();
        }
    }

    @Test
    void snowflakeProviderListsItsTypesAndQualifiesARenamedTable() throws Exception {
        SnowflakeDataAccess snowflake = new SnowflakeDataAccess(owner(MARIADB_PLAIN_URL));
        Vector types = snowflake.getTypeInfo();
        assertEquals(65536, type(types, "VARIANT").dataType);
        assertEquals(Types.TIMESTAMP, type(types, "TIMESTAMP_LTZ").realDataType);
        assertEquals(null, type(types, "UUID"));
        assertEquals(65536, snowflake.getDefaultSize("variant", 10));
        assertEquals(10, snowflake.getDefaultSize("VARCHAR", 10));
        assertTrue(snowflake.getProviderConfig().allowTempTables && snowflake.getProviderConfig().allowNativeExecute);
        assertEquals("CDATASnowflakeDataAccess", snowflake.getDataAccessName());
        assertEquals("ALTER TABLE \"db\".\"sch\".\"t1\" RENAME TO \"db\".\"sch\".\"t2\"",
            snowflake.translateQuery(new AlterStatement(new TableRef("db", "sch", "t1"), new RenameTableAction(new TableRef(null, null, "t2")))));
        assertEquals("ALTER TABLE \"t1\" RENAME TO \"other\".\"t2\"",
            snowflake.translateQuery(new AlterStatement(new TableRef(null, null, "t1"), new RenameTableAction(new TableRef(null, "other", "t2")))));
        try {
            // the MariaDB driver (version 3) gets "CREATE TEMP TABLE ... LIKE ..." as a NATIVEEXECUTE, which MariaDB refuses
            ServiceException e = assertThrows(ServiceException.class, () -> snowflake.createTempTable(new TableRef(null, null, "cb_docs"), new TableRef(null, null, "\"tmp_docs\""), true, null));
            assertTrue(e.getMessage().startsWith("Failed to create the temp table 'tmp_docs'. Error message: ["), e.getMessage());
            assertEquals("TEMP", snowflake.getTempTableKeyword(false));
        } finally {
            snowflake.close();
        }
    }

    @Test
    void baseCreatesATempTableOnlyWhereTheProviderAllowsIt() throws Exception {
        SageIntacctDataAccess access = new SageIntacctDataAccess(owner(MARIADB_PLAIN_URL));
        try {
            run(access, "CREATE TABLE IF NOT EXISTS cb_docs (id INT)");
            assertThrows(ServiceException.class, () -> access.createTempTable(new TableRef(null, null, "cb_docs"), new TableRef(null, null, "tmp_docs"), true, null));
            access.getProviderConfig().allowTempTables = true;
            TableRef temp = access.createTempTable(new TableRef(null, null, "cb_docs"), new TableRef(null, null, "[tmp_docs]"), true, null);
            assertEquals("tmp_docs", temp.getTable());
            assertEquals(0, access.executeQuery("SELECT * FROM tmp_docs", null).getRowCount());
            assertThrows(ServiceException.class, () -> access.executeWithOptions(new ErrorListener(new QueryObject("SELECT 1", null, QueryType.SELECT), 1), null, 0, 0, true));
        } finally {
            access.close();
        }
    }

    @Test
    void redshiftDriverConnectsThroughItsDriverNameAndListsATable() throws Exception {
        RedshiftDriver definition = new RedshiftDriver();
        DriverLoader loader = definition.createDriver();
        assertEquals("cdata.jdbc.redshift.RedshiftDriver", loader.getDriverClassName());
        JdbcDataAccess redshift = new JdbcDataAccess(owner("jdbc:redshift://127.0.0.1:15432/calrovia?user=postgres"), "Redshift", loader);
        try {
            run(redshift, "DROP TABLE IF EXISTS rs_sales");
            run(redshift, "CREATE TABLE rs_sales (sale_id BIGINT PRIMARY KEY, region VARCHAR(16), amount NUMERIC(12,2))");
            TableRecord[] tables = redshift.getMetadataProvider().getTables(null, "public", "rs_sales");
            assertEquals(1, tables.length);
            assertEquals("public", tables[0].getSchema());
            ColumnInfo[] columns = redshift.getMetadataProvider().getColumns(null, "public", "rs_sales");
            assertEquals("sale_id region amount", String.join(" ", Arrays.stream(columns).map(ColumnInfo::getName).toArray(String[]::new)));
            assertEquals(Types.NUMERIC, columns[2].getDataType());
            assertEquals(2, columns[2].getScale());
            assertTrue(columns[0].isKey() && !columns[1].isKey());
            String quoted = definition.getDialect().getDefaultSchema().quoteIdentifier("rs_sales");
            assertEquals(0, redshift.executeQuery("SELECT * FROM " + quoted, null).getRowCount());
        } finally {
            redshift.close();
        }
    }

    @Test
    void baseUpdatesATableFromAnotherByKey() throws Exception {
        SageIntacctDataAccess access = new SageIntacctDataAccess(owner(MARIADB_PLAIN_URL));
        try {
            run(access, "DROP TABLE IF EXISTS up_target");
            run(access, "DROP TABLE IF EXISTS up_source");
            run(access, "CREATE TABLE up_target (id INT PRIMARY KEY, name VARCHAR(10), qty INT)");
            run(access, "CREATE TABLE up_source (id INT PRIMARY KEY, name VARCHAR(10), qty INT)");
            run(access, "INSERT INTO up_target VALUES (1, 'a', 1), (2, 'b', 2)");
            run(access, "INSERT INTO up_source VALUES (2, 'B', 20), (3, 'C', 30)");
            access.updateTable(new TableRef(null, null, "up_source"), new TableRef(null, null, "`up_target`"), new TableOptions(0));
            ResultReader rows = access.executeQuery("SELECT id, name, qty FROM up_target ORDER BY id", null);
            StringBuilder text = new StringBuilder();
            while (rows.next()) {
                text.append(rows.getValue(0)).append(rows.getValue(1)).append(rows.getValue(2)).append(' ');
            }
            assertEquals("1a1 2B20 ", text.toString());
        } finally {
            access.close();
        }
    }

    @Test
    void accessProviderBuildsItsOdbcUrlTypesAndDateRange() throws Exception {
        AccessDataAccess access = new AccessDataAccess(owner("jdbc:odbc:Driver={Microsoft Access Driver (*.mdb, *.accdb)};DBQ=C:\\data\\shop.accdb"));
        java.util.HashMap<String, String> props = new java.util.HashMap<String, String>(access.parseConnectionString(access.getConnectionString()));
        assertEquals("jdbc:odbc:Driver={Microsoft Access Driver (*.mdb, *.accdb)};DBQ=C:\\data\\shop.accdb;", access.buildConnectionUrl(props));
        props.remove("DBQ");
        assertEquals("You must provide a DBQ to connect access.", assertThrows(ServiceException.class, () -> access.buildConnectionUrl(props)).getMessage());
        // the JDBC-ODBC bridge left the JDK with Java 8: the whole way to a connection ends at loading it
        ClassNotFoundException e = assertThrows(ClassNotFoundException.class, access::prepareConnection);
        assertEquals("sun.jdbc.odbc.JdbcOdbcDriver", e.getMessage());

        assertEquals("SELECT @@Identity AS ID", access.getLastInsertIdQuery("ID", null, null, "Orders"));
        assertEquals("[Order Details]", access.quoteColumn("Order Details"));
        assertEquals(Types.DECIMAL, access.mapJdbcType(Types.NUMERIC));
        assertEquals(Types.INTEGER, access.mapJdbcType(Types.INTEGER));
        TypeInfo longText = null;
        for (Object t : access.getTypeInfo()) {
            if (((TypeInfo) t).typeName.equals("LONGTEXT") && ((TypeInfo) t).dataType == Types.CHAR) {
                longText = (TypeInfo) t;
            }
        }
        assertEquals(Types.VARCHAR, longText.realDataType);
        assertTrue(AccessDataAccess.isSupportedDriver("sun.jdbc.odbc.JdbcOdbcDriver") && !AccessDataAccess.isSupportedDriver(null));

        java.sql.Timestamp old = java.sql.Timestamp.valueOf("1700-01-01 00:00:00");
        assertThrows(DataRangeException.class, () -> access.convertValue(old, Types.TIMESTAMP, 0));
        assertEquals(null, access.convertValue(old, Types.TIMESTAMP, 1));
        assertEquals(42, access.convertValue("42", Types.INTEGER, 0));
    }
}
