package CalroVia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class FunctionsTest {

    /** The values of the first row of the statement, tab-separated, per row. */
    private static List<String> rows(String sql) throws Exception {
        List<String> values = new ArrayList<String>();
        try (Connection c = StandIn.connect(""); ResultSet rows = c.createStatement().executeQuery(sql)) {
            int count = rows.getMetaData().getColumnCount();
            while (rows.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= count; i++) {
                    row.append(i > 1 ? "\t" : "").append(rows.getString(i));
                }
                values.add(row.toString());
            }
        }
        return values;
    }

    private static String error(String sql) {
        return assertThrows(SQLException.class, () -> rows(sql)).getMessage();
    }

    @Test
    void theDriverComputesTheFunctionsOfTheSelectListPerRow() throws Exception {
        assertEquals(List.of("INC0000001\t1.0\tINC0000001 / network\t1\t+24:00:00", "INC0000002\t2.0\tINC0000002 / network\t0\t+24:00:00"),
                rows("SELECT number, ABS(priority), CONCAT(number, ' / ', category), TRUNC(reassignment_count, 0), TIMEDIFF(sys_updated_on, sys_created_on) FROM incident ORDER BY number LIMIT 2"));
        assertTrue(StandIn.requests().stream().anyMatch(r -> r.startsWith("GET /api/now/v1/table/incident?sysparm_fields=number,priority,category,reassignment_count,sys_updated_on,sys_created_on&")));
        assertFalse(StandIn.requests().stream().anyMatch(r -> r.contains("_fields=&") || r.contains("sysparm_abs")));
        // nested calls, literals; ACOS in double precision; TIMEDIFF past 24 days (720 hours)
        assertEquals(List.of(Math.acos(0.1) + "\t" + Math.cos(1) / Math.sin(1) + "\t2024-03-01 09:12:44.005\t2.7\t+720:00:00"),
                rows("SELECT ACOS(0.1), COT(priority), DATETIME2FROMPARTS(2024, 3, priority, 9, 12, 44, 5, 3), ABS(TRUNC('-2.79', 1)),"
                        + " TIMEDIFF('2024-03-01 00:00:00', '2024-01-31 00:00:00') FROM incident WHERE number = 'INC0000001'"));
    }

    @Test
    void argumentCountsNullsAndInvalidNumbers() throws Exception {
        assertEquals("You must set one parameter.", error("SELECT ABS(priority, 2) FROM incident"));
        assertEquals("You must set 1 to 2 parameters.", error("SELECT TRUNC(priority, 0, 1) FROM incident"));
        assertEquals("The value 'Email server is not responding' of the function ABS is not a valid number.",
                error("SELECT ABS(short_description) FROM incident WHERE number = 'INC0000001'"));
        assertEquals("The formatter 'UPPER' could not be found.", error("SELECT UPPER(number) FROM incident"));
        assertEquals(List.of("INC0000001\tnull"), rows("SELECT number, TRUNC(NULL) FROM incident WHERE number = 'INC0000001'"));
        assertNull(new AcosFunction().evaluate(new String[] { "1.5" }));
    }
}
