package CalroVia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import org.junit.jupiter.api.Test;

class SelectTest {

    private static List<String> column(Connection connection, String sql) throws Exception {
        List<String> values = new ArrayList<String>();
        try (Connection c = connection; ResultSet rows = c.createStatement().executeQuery(sql)) {
            while (rows.next()) {
                values.add(rows.getString(1));
            }
        }
        return values;
    }

    @Test
    void selectPushesTheFilterOrderAndLimitToServiceNow() throws Exception {
        try (Connection c = StandIn.connect("FullOrderByPushDown=true");
             ResultSet rows = c.createStatement().executeQuery("SELECT number, short_description, priority FROM incident WHERE priority = '1' AND active = true ORDER BY number DESC LIMIT 3")) {
            assertEquals("short_description", rows.getMetaData().getColumnLabel(2));
            assertTrue(rows.next());
            assertEquals("INC0000001", rows.getString("number"));
            assertEquals("1", rows.getString(3));
            assertFalse(rows.next());
        }
        assertTrue(StandIn.requests().stream().anyMatch(r -> r.startsWith("GET /api/now/v1/table/incident?")
                && r.contains("sysparm_query=priority=1^active=true^ORDERBYDESCnumber") && r.contains("sysparm_limit=3")));
    }

    @Test
    void pagesAreReadUntilEveryRowCameOnce() throws Exception {
        List<String> paged = column(StandIn.connect("PageSize=5"), "SELECT number FROM incident");
        List<String> whole = column(StandIn.connect(""), "SELECT number FROM incident");
        assertTrue(whole.size() > 10);
        assertEquals(whole.size(), paged.size());
        assertEquals(new HashSet<String>(whole), new HashSet<String>(paged));
        assertEquals(5, column(StandIn.connect("PageSize=2"), "SELECT number FROM incident LIMIT 5").size());
    }

    @Test
    void orderAndOffsetNotSentToServiceNowAreAppliedToTheRows() throws Exception {
        List<String> expected = column(StandIn.connect(""), "SELECT number FROM incident WHERE priority <= 2");
        expected.sort(Comparator.reverseOrder());
        List<String> rows = column(StandIn.connect(""), "SELECT number FROM incident WHERE priority <= 2 ORDER BY number DESC LIMIT 2 OFFSET 1");
        assertEquals(expected.subList(1, 3), rows);
    }

    @Test
    void notIsSentAsTheNegatedCondition() throws Exception {
        List<String> rows = column(StandIn.connect(""), "SELECT priority FROM incident WHERE NOT (priority = 1)");
        assertFalse(rows.isEmpty());
        assertFalse(rows.contains("1"));
        assertTrue(StandIn.requests().stream().anyMatch(r -> r.contains("sysparm_query=priority!=1")));
    }

    @Test
    void aWhereServiceNowCannotTakeIsAppliedToTheRows() throws Exception {
        // a LIKE with a % inside is not sent; the request carries priority=4 and brings short_description
        assertEquals(List.of("INC0000005", "INC0000008"),
                column(StandIn.connect(""), "SELECT number FROM incident WHERE short_description LIKE 'P%r%' AND priority = 4 ORDER BY number"));
    }

    private static List<String> rows(String sql) throws Exception {
        List<String> values = new ArrayList<String>();
        try (Connection c = StandIn.connect(""); ResultSet rows = c.createStatement().executeQuery(sql)) {
            while (rows.next()) {
                values.add(rows.getString(1) + "," + rows.getString(2) + "," + rows.getString(3));
            }
        }
        return values;
    }

    @Test
    void aComparisonOfTwoValuesIsDecidedAndDistinctKeepsTheFirstRowOfEachValue() throws Exception {
        List<String> first = column(StandIn.connect(""), "SELECT number FROM incident WHERE priority = '1' ORDER BY number");
        assertFalse(first.isEmpty());
        assertEquals(List.of(), column(StandIn.connect(""), "SELECT * FROM incident WHERE 1=0"));
        assertEquals(List.of(), column(StandIn.connect(""), "SELECT number FROM incident WHERE priority = '1' AND 1=0"));
        assertEquals(first, column(StandIn.connect(""), "SELECT number FROM incident WHERE priority = '1' OR 1=0 ORDER BY number"));
        assertEquals(first, column(StandIn.connect(""), "SELECT number FROM incident WHERE priority = '1' AND 'a' <> 'b' ORDER BY number"));
        assertEquals(first, column(StandIn.connect(""), "SELECT number FROM incident WHERE '1' = priority ORDER BY number"));
        List<String> categories = new ArrayList<String>(new java.util.LinkedHashSet<String>(column(StandIn.connect(""), "SELECT category FROM incident")));
        assertTrue(categories.size() > 3);
        assertEquals(categories, column(StandIn.connect(""), "SELECT DISTINCT category FROM incident"));
        // the LIMIT counts distinct rows: the request is not capped
        assertEquals(categories.subList(0, 3), column(StandIn.connect(""), "SELECT DISTINCT category FROM incident LIMIT 3"));
    }

    @Test
    void groupByIsSentToTheStatsApi() throws Exception {
        List<String> expected = new ArrayList<String>();
        for (String priority : new java.util.TreeSet<String>(column(StandIn.connect(""), "SELECT priority FROM incident"))) {
            List<String> numbers = column(StandIn.connect(""), "SELECT number FROM incident WHERE priority = " + priority + " ORDER BY number");
            expected.add(priority + "," + numbers.size() + "," + numbers.get(numbers.size() - 1));
        }
        assertEquals(expected, rows("SELECT priority, COUNT(*) AS n, MAX(number) FROM incident GROUP BY priority ORDER BY priority"));
        assertTrue(StandIn.requests().stream().anyMatch(r -> r.startsWith("GET /api/now/v1/stats/incident?") && r.contains("sysparm_group_by=priority")));
    }

    @Test
    void aggregatesOverAWhereServiceNowCannotTakeAreComputedFromTheRows() throws Exception {
        // the rows whose short_description is LIKE 'P%r%': priority 1 impact 1, priority 3 impact 2, priority 4 impacts 3 and 2
        assertEquals(List.of("4"), column(StandIn.connect(""), "SELECT COUNT(*) FROM incident WHERE short_description LIKE 'P%r%'"));
        assertEquals(List.of("1,1,1", "3,1,2", "4,2,5"),
                rows("SELECT priority, COUNT(*) AS n, SUM(impact) FROM incident WHERE short_description LIKE 'P%r%' GROUP BY priority ORDER BY priority"));
    }

    @Test
    void errorsOfServiceNowAndOfTheStatementComeBackAsSqlExceptions() throws Exception {
        SQLException auth = assertThrows(SQLException.class, () -> column(java.sql.DriverManager.getConnection(
                "jdbc:servicenow:" + StandIn.url() + "User=admin;Password=wrong;AuthScheme=Basic"), "SELECT number FROM incident"));
        assertTrue(auth.getMessage().contains("User Not Authenticated"), auth.getMessage());
        SQLException table = assertThrows(SQLException.class, () -> column(StandIn.connect(""), "SELECT number FROM nosuchtable"));
        assertTrue(table.getMessage().contains("nosuchtable"), table.getMessage());
        assertThrows(SQLException.class, () -> column(StandIn.connect(""), "SELECT number FROM incident WHERE"));
    }

    @Test
    void anOperationRegisteredWithRowsGivesThemInsteadOfRunning() throws Exception {
        MapRecord row = new MapRecord();
        row.setValue("number", "INC9999999");
        ConnectorRegistry.register(new TableQueryOperation(), new ChoiceRecord[] { row });
        long before = StandIn.requests().stream().filter(r -> r.contains("/table/incident?")).count();
        try {
            assertEquals(List.of("INC9999999"), column(StandIn.connect(""), "SELECT number FROM incident"));
            assertEquals("incident", ConnectorRegistry.getResult(new TableQueryOperation()).getValue("Table"));
        } finally {
            ConnectorRegistry.reset();
        }
        assertEquals(before, StandIn.requests().stream().filter(r -> r.contains("/table/incident?")).count());
    }
}
