package CalroVia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The schema files of the Location folder through the driver against the stand-in: a table's
 * .rsd (as CreateSchema writes it, or by hand) and a procedure's .rsb.
 */
class LocationTest {

    @TempDir
    Path location;

    private static List<String> rows(ResultSet rows, String column) throws SQLException {
        List<String> values = new ArrayList<String>();
        while (rows.next()) {
            values.add(rows.getString(column));
        }
        return values;
    }

    @Test
    void createSchemaTableRunsAsItsServiceNowTable() throws Exception {
        try (Connection connection = StandIn.connect("Location=" + location); Statement statement = connection.createStatement()) {
            statement.execute("EXEC CreateSchema TableName = 'incident', FileName = 'myincident.rsd'");
            statement.execute("EXEC SYS_CLEARMETADATACACHE CacheType = 'Tables'");
            int before = StandIn.requests().size();
            List<String> mine = rows(statement.executeQuery("SELECT number, priority FROM myincident WHERE priority = '1'"), "number");
            assertTrue(StandIn.requests().subList(before, StandIn.requests().size()).stream().anyMatch(r -> r.startsWith("GET /api/now/v1/table/incident?")));
            assertFalse(mine.isEmpty());
            assertEquals(rows(statement.executeQuery("SELECT number, priority FROM incident WHERE priority = '1'"), "number"), mine);
            statement.execute("INSERT INTO myincident (short_description, priority) VALUES ('LocationTest insert', '5')");
            assertEquals(1, rows(statement.executeQuery("SELECT number FROM incident WHERE short_description = 'LocationTest insert'"), "number").size());
            assertEquals(List.of("TABLE"), rows(statement.executeQuery("SELECT TableType FROM sys_tables WHERE TableName = 'myincident'"), "TableType"));
            assertTrue(rows(connection.getMetaData().getColumns(null, null, "myincident", null), "COLUMN_NAME").contains("short_description"));
        }
    }

    @Test
    void handWrittenFilesGiveTheirColumnsAndInputs() throws Exception {
        Files.writeString(location.resolve("Mine.rsd"), "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">"
                + "<rsb:info title=\"Mine\" other:internalname=\"incident\"><attr name=\"number\" xs:type=\"string\" /><attr name=\"priority\" xs:type=\"integer\" /></rsb:info>"
                + "<rsb:script method=\"GET\"><rsb:push op=\"servicenowadoSelect\" input=\"_input\" /></rsb:script></rsb:script>");
        Files.writeString(location.resolve("Greet.rsb"), "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">"
                + "<rsb:info title=\"Greet\" desc=\"Greets.\"><input name=\"Name\" required=\"true\" /><output name=\"Greeting\" /></rsb:info>"
                + "<rsb:set attr=\"out.Greeting\" value=\"Hello, [_input.Name]!\" /><rsb:push item=\"out\" /></rsb:script>");
        try (Connection connection = StandIn.connect("Location=" + location); Statement statement = connection.createStatement()) {
            ResultSet all = statement.executeQuery("SELECT * FROM mine LIMIT 1");
            assertEquals(2, all.getMetaData().getColumnCount());
            assertEquals("priority", all.getMetaData().getColumnName(2));
            assertEquals(List.of("VIEW"), rows(statement.executeQuery("SELECT TableType FROM sys_tables WHERE TableName = 'Mine'"), "TableType"));
            assertEquals(List.of("Hello, Ada!"), rows(statement.executeQuery("EXEC Greet Name = 'Ada'"), "Greeting"));
            assertTrue(assertThrows(SQLException.class, () -> statement.execute("EXEC Greet")).getMessage().contains("inputs are required: Name"));
            DatabaseMetaData meta = connection.getMetaData();
            assertEquals(List.of("Greet"), rows(meta.getProcedures(null, null, "Greet"), "PROCEDURE_NAME"));
            assertEquals(List.of("Name", "Greeting"), rows(meta.getProcedureColumns(null, null, "Greet", null), "COLUMN_NAME"));
        }
    }

    @Test
    void missingLocationLeavesTheBuiltInTables() throws Exception {
        try (Connection connection = StandIn.connect("Location=" + location.resolve("nonexistent")); Statement statement = connection.createStatement()) {
            assertTrue(statement.executeQuery("SELECT number FROM incident LIMIT 1").next());
            assertTrue(assertThrows(SQLException.class, () -> statement.execute("EXEC Greet Name = 'Ada'")).getMessage().contains("was not found"));
        }
    }
}
