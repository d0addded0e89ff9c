package CalroVia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Writes through the driver against the stand-in: INSERT, UPDATE, DELETE (SYS_DATA.RSD's POST,
 * MERGE and DELETE branches), JDBC batches through the Batch API, GETDELETED and the checks of
 * EnforceColumnValues and ValidateUpdates.
 */
class WritesTest {

    private static String tag(String name) {
        return "WritesTest " + name + " " + System.nanoTime();
    }

    private static List<String> column(Statement statement, String sql, String name) throws SQLException {
        List<String> values = new ArrayList<String>();
        try (ResultSet rows = statement.executeQuery(sql)) {
            while (rows.next()) {
                values.add(rows.getString(name));
            }
        }
        return values;
    }

    @Test
    void insertShowsInTheNextSelectWithItsSysId() throws Exception {
        String text = tag("insert");
        try (Connection connection = StandIn.connect(""); Statement statement = connection.createStatement()) {
            assertEquals(1, statement.executeUpdate("INSERT INTO incident (short_description, priority) VALUES ('" + text + "', '2')"));
            ResultSet keys = statement.getGeneratedKeys();
            assertTrue(keys.next());
            String sysId = keys.getString("sys_id");
            assertEquals(List.of(sysId), column(statement, "SELECT sys_id FROM incident WHERE short_description = '" + text + "'", "sys_id"));
        }
        assertTrue(StandIn.requests().contains("POST /api/now/v1/table/incident"));
    }

    @Test
    void updateChangesOnlyTheRowsItsWhereClauseNames() throws Exception {
        String text = tag("update");
        try (Connection connection = StandIn.connect(""); Statement statement = connection.createStatement()) {
            statement.executeUpdate("INSERT INTO incident (short_description, priority) VALUES ('" + text + " a', '4')");
            statement.executeUpdate("INSERT INTO incident (short_description, priority) VALUES ('" + text + " b', '4')");
            assertFalse(statement.execute("UPDATE incident SET priority = '1' WHERE short_description = '" + text + " a'"));
            assertEquals(1, statement.getUpdateCount());
            assertEquals(List.of("1"), column(statement, "SELECT priority FROM incident WHERE short_description = '" + text + " a'", "priority"));
            assertEquals(List.of("4"), column(statement, "SELECT priority FROM incident WHERE short_description = '" + text + " b'", "priority"));
        }
    }

    @Test
    void deletedRecordsLeaveTheTableAndShowInGetDeleted() throws Exception {
        String text = tag("delete");
        try (Connection connection = StandIn.connect(""); Statement statement = connection.createStatement()) {
            statement.executeUpdate("INSERT INTO incident (short_description) VALUES ('" + text + "')");
            assertEquals(1, statement.executeUpdate("DELETE FROM incident WHERE short_description = '" + text + "'"));
            assertEquals(List.of(), column(statement, "SELECT number FROM incident WHERE short_description = '" + text + "'", "number"));
            assertTrue(column(statement, "GETDELETED FROM incident", "short_description").contains(text));
        }
        assertTrue(StandIn.requests().stream().anyMatch(r -> r.startsWith("GET /api/now/v1/table/sys_audit_delete?sysparm_query=tablenameINincident")));
    }

    @Test
    void aBatchOfThreeInsertsGoesThroughTheBatchApiAndReportsThreeRows() throws Exception {
        String text = tag("batch");
        try (Connection connection = StandIn.connect(""); Statement statement = connection.createStatement()) {
            for (int i = 0; i < 3; i++) {
                statement.addBatch("INSERT INTO incident (short_description, priority) VALUES ('" + text + "', '3')");
            }
            assertArrayEquals(new int[] { 1, 1, 1 }, statement.executeBatch());
            assertEquals(3, column(statement, "SELECT number FROM incident WHERE short_description = '" + text + "'", "number").size());
        }
        assertTrue(StandIn.requests().contains("POST /api/now/v1/batch"));
    }

    @Test
    void enforceColumnValuesRefusesAChoiceThatSysChoiceDoesNotList() throws Exception {
        try (Connection connection = StandIn.connect("EnforceColumnValues=true"); Statement statement = connection.createStatement()) {
            SQLException e = assertThrows(SQLException.class,
                    () -> statement.executeUpdate("INSERT INTO incident (short_description, priority) VALUES ('" + tag("choice") + "', '9')"));
            assertEquals("['9'] is not a valid value for 'priority'. Possible values include, ['1','2','3','4','5'].", e.getMessage());
        }
    }

    @Test
    void theChoicesOfATableAreLoadedOncePerConnection() throws Exception {
        int before = (int) StandIn.requests().stream().filter(r -> r.startsWith("GET /api/now/v1/ui/meta/incident")).count();
        try (Connection connection = StandIn.connect("EnforceColumnValues=true"); Statement statement = connection.createStatement()) {
            for (int i = 0; i < 2; i++) {
                assertThrows(SQLException.class, () -> statement.executeUpdate("INSERT INTO Incident (short_description, priority) VALUES ('x', '7')"));
            }
        }
        assertEquals(before + 1, StandIn.requests().stream().filter(r -> r.startsWith("GET /api/now/v1/ui/meta/incident")).count());
    }

    @Test
    void anUpdateWithAnEmptySetOrNoKeyValueIsRefused() throws Exception {
        try (Connection connection = StandIn.connect(""); Statement statement = connection.createStatement()) {
            assertEquals("Expected a name but found 'WHERE' at position 21 of the statement.",
                    assertThrows(SQLException.class, () -> statement.executeUpdate("UPDATE incident SET WHERE sys_id = 'x'")).getMessage());
            assertEquals("The primary key must be specified to make changes.",
                    assertThrows(SQLException.class, () -> statement.executeUpdate("UPDATE incident SET priority = '1' WHERE sys_id = ''")).getMessage());
        }
    }

    @Test
    void validateUpdatesRefusesAnUpdateTheServerDidNotApply() throws Exception {
        String text = tag("validate");
        String update = "UPDATE incident SET sys_updated_by = 'someone' WHERE short_description = '" + text + "'";
        try (Connection connection = StandIn.connect(""); Statement statement = connection.createStatement()) {
            statement.executeUpdate("INSERT INTO incident (short_description, priority) VALUES ('" + text + "', '5')");
            assertTrue(assertThrows(SQLException.class, () -> statement.executeUpdate(update)).getMessage().startsWith("Some of your columns were not updated!"));
        }
        try (Connection connection = StandIn.connect("ValidateUpdates=false"); Statement statement = connection.createStatement()) {
            assertEquals(1, statement.executeUpdate(update));
        }
    }
}
