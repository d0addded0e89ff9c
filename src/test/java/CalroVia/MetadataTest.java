package CalroVia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class MetadataTest {

    /** The first column's value of each row, mapped to the second's. */
    private static Map<String, String> pairs(ResultSet rows) throws Exception {
        Map<String, String> values = new LinkedHashMap<String, String>();
        try (ResultSet r = rows) {
            while (r.next()) {
                values.put(r.getString(1), r.getString(2));
            }
        }
        return values;
    }

    private static Map<String, String> query(String properties, String sql) throws Exception {
        try (Connection c = StandIn.connect(properties)) {
            return pairs(c.createStatement().executeQuery(sql));
        }
    }

    @Test
    void sysTablesListsTheTablesTheDatabaseViewsAndTheCatalogsViews() throws Exception {
        Map<String, String> tables = query("IncludeDatabaseViews=true", "SELECT TableName, TableType FROM sys_tables");
        assertEquals("TABLE", tables.get("incident"));
        assertEquals("TABLE", tables.get("system_user"));
        assertEquals("VIEW", tables.get("incident_caller"));
        assertEquals("VIEW", tables.get("Items"));
        assertTrue(StandIn.requests().stream().anyMatch(r -> r.startsWith("GET /api/now/v1/table/sys_db_view?")));
    }

    @Test
    void databaseViewsAreListedOnlyWithIncludeDatabaseViews() throws Exception {
        Map<String, String> tables = query("", "SELECT TableName, TableType FROM sys_tables");
        assertFalse(tables.containsKey("incident_caller"));
        assertEquals("VIEW", tables.get("Items"));
    }

    @Test
    void serviceNowsSysTablesAreHiddenWithoutIncludeSystemTables() throws Exception {
        Map<String, String> hidden = query("IncludeSystemTables=false", "SELECT TableName, IsHidden FROM sys_tables");
        assertEquals("true", hidden.get("system_user"));
        assertEquals("false", hidden.get("incident"));
    }

    @Test
    void displayTableNamesAreTheLabels() throws Exception {
        Map<String, String> tables = query("UseDisplayTableNames=true", "SELECT TableName, TableType FROM sys_tables");
        assertTrue(tables.containsKey("Incident"));
        assertFalse(tables.containsKey("incident"));
    }

    @Test
    void sysTableColumnsListsTheColumnsWithTheirTypesAndSelectStarReturnsThem() throws Exception {
        Map<String, String> types = query("", "SELECT ColumnName, DataTypeName FROM sys_tablecolumns WHERE TableName = 'incident'");
        assertEquals("string", types.get("sys_id"));
        assertEquals("integer", types.get("priority"));
        assertEquals("datetime", types.get("opened_at"));
        assertEquals("varchar", types.get("sys_tags"));
        assertEquals("true", query("", "SELECT ColumnName, IsKey FROM sys_tablecolumns WHERE TableName = 'incident'").get("sys_id"));
        List<String> star = new ArrayList<String>();
        try (Connection c = StandIn.connect(""); ResultSet rows = c.createStatement().executeQuery("SELECT * FROM incident LIMIT 1")) {
            for (int i = 1; i <= rows.getMetaData().getColumnCount(); i++) {
                star.add(rows.getMetaData().getColumnName(i));
            }
        }
        assertEquals(new ArrayList<String>(types.keySet()), star);
    }

    @Test
    void displayValueAllAddsADisplayValueColumnAndDescriptionsComeFromTheDictionary() throws Exception {
        Map<String, String> descriptions = query("DisplayValue=ALL;ShowDescriptions=ColumnComments",
                "SELECT ColumnName, Description FROM sys_tablecolumns WHERE TableName = 'incident'");
        assertTrue(descriptions.containsKey("caller_id_display_value"));
        assertEquals("The person who reported the issue", descriptions.get("caller_id"));
        assertFalse(query("", "SELECT ColumnName, Description FROM sys_tablecolumns WHERE TableName = 'incident'").containsKey("caller_id_display_value"));
    }

    @Test
    void theWhereOfASystemTableKeepsOnlyTheRowsItNames() throws Exception {
        assertEquals(Map.of("incident", "TABLE"), query("", "SELECT TableName, TableType FROM sys_tables WHERE TableName = 'incident'"));
        assertEquals(Map.of("priority", "integer"), query("", "SELECT ColumnName, DataTypeName FROM sys_tablecolumns WHERE TableName = 'incident' AND ColumnName = 'priority'"));
    }

    @Test
    void aTableThatDoesNotExistHasNoColumns() throws Exception {
        assertTrue(query("", "SELECT ColumnName, DataTypeName FROM sys_tablecolumns WHERE TableName = 'nosuch'").isEmpty());
        SQLException e = assertThrows(SQLException.class, () -> query("", "SELECT * FROM nosuch"));
        assertEquals("Could not find the columns of the table 'nosuch'.", e.getMessage());
    }

    @Test
    void sysIndexesAndThePrimaryKeyOfATable() throws Exception {
        Map<String, String> indexes = query("", "SELECT IndexName, ColumnName FROM sys_indexes WHERE TableName = 'incident'");
        assertEquals("sys_id", indexes.get("PRIMARY"));
        assertEquals("caller_id", indexes.get("caller_id_sys_id"));
        try (Connection c = StandIn.connect(""); ResultSet keys = c.getMetaData().getPrimaryKeys(null, null, "incident")) {
            assertTrue(keys.next());
            assertEquals("sys_id", keys.getString("COLUMN_NAME"));
            assertEquals(1, keys.getInt("KEY_SEQ"));
            assertFalse(keys.next());
        }
        try (Connection c = StandIn.connect(""); ResultSet keys = c.getMetaData().getPrimaryKeys(null, null, "%")) {
            while (keys.next()) {
                assertEquals(1, keys.getInt("KEY_SEQ"), keys.getString("TABLE_NAME"));
            }
        }
    }

    private static ColumnInfo column(String name, boolean key, String references) {
        return new ColumnInfo(0, null, null, "t", name, Types.VARCHAR, 10, 0, 0, 0, false, true, false, true, false, key, false,
                null, null, references == null ? null : List.of("References", references));
    }

    @Test
    void indexInfoTableNumbersTheKeyColumnsFromOneAndNamesReferenceIndexesAfterTheField() throws Exception {
        List<ColumnInfo> columns = new ArrayList<ColumnInfo>(List.of(column("a", true, null), column("plain", false, null),
                column("b", true, null), column("owner", false, "[system_user].[sys_id]")));
        MetadataReader reader = new MetadataReader() {
            public TableRecord[] getTables(String catalog, String schema, String table) throws Exception {
                throw new Exception("no table list");
            }
            public ColumnInfo[] getColumns(String catalog, String schema, String table) {
                return columns.toArray(new ColumnInfo[0]);
            }
        };
        ColumnDefinition2[] defs = new ColumnDefinition2[3];
        String[] names = {"INDEX_NAME", "COLUMN_NAME", "KEY_SEQ"};
        for (int i = 0; i < defs.length; i++) {
            defs[i] = new ColumnDefinition2(i, null, null, "t", "t", names[i], names[i], Types.VARCHAR, 10, 0, 0, 0, false, true,
                    false, true, true, false, false, null, null, null);
        }
        IndexInfoTable table = new IndexInfoTable(new MetaContext(new SchemaDescriptor(reader, "s")), defs);
        List<String> errors = new ArrayList<String>();
        table.errorListener = (code, source, message) -> errors.add(message);
        assertFalse(table.buildRows().next());
        assertEquals(List.of("no table list"), errors);
        table.tableFilter = "t";
        List<String> rows = new ArrayList<String>();
        RowSet r = table.buildRows();
        while (r.next()) {
            rows.add(r.getObject(0) + " " + r.getObject(1) + " " + r.getObject(2));
        }
        assertEquals(List.of("PRIMARY a 1", "PRIMARY b 2", "owner_sys_id owner null"), rows);
        columns.add(column("broken", false, "[system_user"));
        assertThrows(ServiceException.class, table::buildRows);
    }

    @Test
    void sysConnectTestsTheConnection() throws Exception {
        assertEquals("true", query("", "SELECT Connected, Connected FROM sys_connect").get("true"));
        assertThrows(SQLException.class, () -> {
            try (Connection c = java.sql.DriverManager.getConnection("jdbc:servicenow:" + StandIn.url() + "User=admin;Password=wrong;AuthScheme=Basic")) {
                c.createStatement().executeQuery("SELECT * FROM sys_connect");
            }
        });
    }

    @Test
    void databaseMetaDataAnswersThroughTheSameListings() throws Exception {
        try (Connection c = StandIn.connect("")) {
            DatabaseMetaData md = c.getMetaData();
            try (ResultSet t = md.getTables(null, null, "inc%", new String[] {"TABLE"})) {
                assertTrue(t.next());
                assertEquals("incident", t.getString("TABLE_NAME"));
                assertFalse(t.next());
            }
            try (ResultSet col = md.getColumns(null, null, "incident", "priority")) {
                assertTrue(col.next());
                assertEquals(Types.INTEGER, col.getInt("DATA_TYPE"));
                assertFalse(col.next());
            }
            try (ResultSet p = md.getProcedureColumns(null, null, "GetRecord", null)) {
                assertTrue(p.next());
                assertEquals("TableName", p.getString("COLUMN_NAME"));
                assertEquals(DatabaseMetaData.procedureColumnIn, p.getInt("COLUMN_TYPE"));
                assertEquals(DatabaseMetaData.procedureNoNulls, p.getInt("NULLABLE"));
                assertTrue(p.next());
                assertTrue(p.next());
                assertEquals("Success", p.getString("COLUMN_NAME"));
                assertEquals(DatabaseMetaData.procedureColumnResult, p.getInt("COLUMN_TYPE"));
            }
            List<String> procedures = new ArrayList<String>();
            try (ResultSet p = md.getProcedures(null, null, "%Record")) {
                while (p.next()) {
                    procedures.add(p.getString("PROCEDURE_NAME"));
                }
            }
            assertEquals(List.of("CreateRecord", "DeleteRecord", "GetRecord", "UpdateRecord"), procedures);
            assertFalse(md.getProcedures(null, null, "SYS_CLEARMETADATACACHE").next());
            Map<String, String> types = new LinkedHashMap<String, String>();
            try (ResultSet t = md.getTypeInfo()) {
                while (t.next()) {
                    types.put(t.getString("TYPE_NAME"), t.getString("DATA_TYPE"));
                }
            }
            assertEquals(String.valueOf(Types.TIMESTAMP), types.get("datetime"));
        }
    }

    @Test
    void aHostConnectsListsTheCatalogsAndReadsTypedRows() throws Exception {
        try (Connection c = StandIn.connect("")) {
            assertTrue(c.getAutoCommit());
            c.setAutoCommit(true);
            assertThrows(SQLFeatureNotSupportedException.class, () -> c.setAutoCommit(false));
            assertEquals(Connection.TRANSACTION_NONE, c.getTransactionIsolation());
            assertTrue(c.isValid(5));
            DatabaseMetaData md = c.getMetaData();
            assertEquals("ServiceNow", md.getDatabaseProductName());
            assertEquals(Map.of(c.getSchema(), c.getCatalog()), pairs(md.getSchemas()));
            List<String> types = new ArrayList<String>();
            try (ResultSet t = md.getTableTypes()) {
                while (t.next()) {
                    types.add(t.getString("TABLE_TYPE"));
                }
            }
            assertEquals(List.of("TABLE", "VIEW"), types);
            assertEquals("\"", md.getIdentifierQuoteString());
            assertTrue(md.getURL().startsWith("jdbc:servicenow:" + StandIn.url()), md.getURL());
            assertEquals("admin", md.getUserName());

            Statement s = c.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            s.setFetchSize(50);
            s.setMaxRows(2);
            try (ResultSet r = s.executeQuery("SELECT number, priority, active, opened_at FROM incident WHERE number = 'INC0000001'")) {
                assertEquals(Types.INTEGER, r.getMetaData().getColumnType(2));
                assertEquals("BOOLEAN", r.getMetaData().getColumnTypeName(3));
                assertEquals(Timestamp.class.getName(), r.getMetaData().getColumnClassName(4));
                assertSame(s, r.getStatement());
                assertEquals(50, r.getFetchSize());
                assertTrue(r.next());
                assertEquals(1, r.getObject("priority"));
                assertEquals(Boolean.TRUE, r.getObject(3));
                assertEquals(Timestamp.valueOf("2024-03-01 09:12:44"), r.getTimestamp("opened_at"));
                SQLException refused = assertThrows(SQLException.class, () -> r.getInt("number"));
                assertTrue(refused.getMessage().contains("'INC0000001' of column number"), refused.getMessage());
            }
            try (ResultSet r = s.executeQuery("SELECT number FROM incident")) {
                assertTrue(r.next() && r.next());
                assertFalse(r.next());
            }

            // a prepared statement's string parameter holding a quote; a priority ServiceNow sends empty reads as NULL
            String text = "a host's row " + System.nanoTime();
            PreparedStatement insert = c.prepareStatement("INSERT INTO incident (short_description, priority) VALUES (?, '')");
            insert.setString(1, text);
            assertEquals(1, insert.executeUpdate());
            try {
                PreparedStatement select = c.prepareStatement("SELECT number, priority FROM incident WHERE short_description = ?");
                select.setString(1, text);
                assertEquals(Types.INTEGER, select.getMetaData().getColumnType(2));
                try (ResultSet r = select.executeQuery()) {
                    assertTrue(r.next());
                    assertNull(r.getObject("priority"));
                    assertNull(r.getString(2));
                    assertEquals(0, r.getInt(2));
                    assertTrue(r.wasNull());
                    assertFalse(r.next());
                }
            } finally {
                s.executeUpdate("DELETE FROM incident WHERE short_description = '" + text.replace("'", "''") + "'");
            }
        }
    }

    /** The column names of SELECT * FROM the table, or the driver's error. */
    private static String columnsOf(java.sql.Statement s, String table) {
        try (ResultSet r = s.executeQuery("SELECT * FROM " + table)) {
            List<String> names = new ArrayList<String>();
            for (int i = 1; i <= r.getMetaData().getColumnCount(); i++) {
                names.add(r.getMetaData().getColumnName(i));
            }
            return names.toString();
        } catch (SQLException e) {
            return e.getMessage();
        }
    }

    @Test
    void clearMetadataCacheMakesTheTablesAndColumnsAddedSinceReadAgain() throws Exception {
        try (Connection c = StandIn.connect(""); java.sql.Statement s = c.createStatement()) {
            assertEquals("Could not find the columns of the table 'u_cache'.", columnsOf(s, "u_cache"));
            s.executeUpdate("INSERT INTO system_db_object (name, label) VALUES ('u_cache', 'Cache')");
            s.executeUpdate("INSERT INTO system_dictionary (name, element, internal_type, max_length) VALUES ('u_cache', 'u_note', 'string', '40')");
            assertEquals("Could not find the columns of the table 'u_cache'.", columnsOf(s, "u_cache"));
            s.execute("EXEC SYS_CLEARMETADATACACHE CacheType = 'Tables'");
            assertTrue(columnsOf(s, "u_cache").contains("u_note"));
            s.executeUpdate("INSERT INTO system_dictionary (name, element, internal_type, max_length) VALUES ('u_cache', 'u_more', 'string', '40')");
            assertFalse(columnsOf(s, "u_cache").contains("u_more"));
            s.execute("EXEC SYS_CLEARMETADATACACHE CacheType = 'TableColumns', Name = 'u_cache'");
            assertTrue(columnsOf(s, "u_cache").contains("u_more"));
        }
    }
}
