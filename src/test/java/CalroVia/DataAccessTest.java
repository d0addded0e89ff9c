package CalroVia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Map;
import org.junit.jupiter.api.Test;

/**
 * The data-access providers. The MariaDB and PostgreSQL tests connect to the servers that
 * .ci/databases starts (MariaDB on 127.0.0.1:13326, PostgreSQL on 127.0.0.1:15432), through the
 * stand-ins of the maker's drivers in stubs/drivers.
 */
class DataAccessTest {
    static final String MARIADB_URL = "jdbc:mariadb:Server=127.0.0.1;Port=13326;Database=calrovia;User=calrovia;Password=calrovia";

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
}
