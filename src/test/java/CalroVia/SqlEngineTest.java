package CalroVia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * The SQL engine's joins and rewriters through the driver: LEFT JOIN on a reference field,
 * Tableau's CASE exclusion filter (CaseExpressionRewriter), ORs to IN (OrExpressionOptimizer).
 */
class SqlEngineTest {

    private static List<String> rows(String sql) throws Exception {
        List<String> values = new ArrayList<String>();
        try (Connection c = StandIn.connect(""); ResultSet rows = c.createStatement().executeQuery(sql)) {
            while (rows.next()) {
                values.add(rows.getString(1) + "," + rows.getString(2));
            }
        }
        values.sort(null);
        return values;
    }

    @Test
    void leftJoinOnAReferenceFieldIsReadByDotWalking() throws Exception {
        assertEquals(List.of("INC0000001,joe.employee", "INC0000009,joe.employee"),
                rows("SELECT i.number, u.user_name FROM incident i LEFT JOIN sys_user u ON i.caller_id = u.sys_id WHERE u.user_name = 'joe.employee'"));
        assertTrue(StandIn.requests().stream().anyMatch(r -> r.startsWith("GET /api/now/v1/table/incident?")
                && r.contains("sysparm_fields=number,caller_id.user_name") && r.contains("sysparm_query=caller_id.user_name=joe.employee")));
        // an incident nobody is assigned to still comes back
        assertTrue(rows("SELECT i.number, a.user_name FROM incident i LEFT JOIN sys_user a ON i.assigned_to = a.sys_id").contains("INC0000005,"));
    }

    @Test
    void joinsOtherThanALeftJoinOfAReferenceAreRefused() {
        assertEquals(ErrorFactory.LEFT_JOIN_ONLY, assertThrows(SQLException.class,
                () -> rows("SELECT i.number FROM incident i INNER JOIN sys_user u ON i.caller_id = u.sys_id")).getMessage());
        assertEquals(ErrorFactory.SELF_JOIN, assertThrows(SQLException.class,
                () -> rows("SELECT i.number FROM incident i LEFT JOIN incident p ON i.parent_incident = p.sys_id")).getMessage());
        assertEquals("Cannot join table incident with table sys_user using i.caller_id = u.name", assertThrows(SQLException.class,
                () -> rows("SELECT i.number FROM incident i LEFT JOIN sys_user u ON i.caller_id = u.name")).getMessage());
        assertEquals("There exists no relation between tables incident and sys_user", assertThrows(SQLException.class,
                () -> rows("SELECT i.number FROM incident i LEFT JOIN sys_user u ON i.category = u.sys_id")).getMessage());
    }

    @Test
    void tableausCaseExclusionFilterIsSentAsNotIn() throws Exception {
        List<String> rows = rows("SELECT number, priority FROM incident WHERE CASE WHEN priority IN (1, 2) OR priority IS NULL THEN 'x' ELSE 'y' END <> 'x'");
        assertEquals(rows("SELECT number, priority FROM incident WHERE priority >= 3"), rows);
        assertTrue(StandIn.requests().stream().anyMatch(r -> r.contains("sysparm_query=priorityNOT+IN1,2")));
        // a CASE the rewriter does not take is refused, not answered with every row
        assertTrue(assertThrows(SQLException.class, () -> rows("SELECT number, priority FROM incident WHERE CASE WHEN priority = 1 THEN 'x' ELSE 'y' END = 'x'"))
                .getMessage().startsWith("This CASE expression is not supported"));
    }

    @Test
    void orsOfOneColumnAreSentAsOneIn() throws Exception {
        assertEquals(rows("SELECT number, priority FROM incident WHERE priority <= 2"), rows("SELECT number, priority FROM incident WHERE priority = 1 OR priority = 2"));
        assertTrue(StandIn.requests().stream().anyMatch(r -> r.contains("sysparm_query=priorityIN1,2^")));
    }

    @Test
    void orMergesReachIntoNestedOrsAndLeaveOtherTerms() throws Exception {
        // a = 1 OR (b = 2 OR a IN (3, 4)): the IN takes the 1 and the b term stays
        QueryObject query = SqlParser.parse("SELECT * FROM t WHERE a = 1 OR (b = 2 OR a IN (3, 4))");
        new OrExpressionOptimizer().apply(query);
        CompoundCondition or = (CompoundCondition) query.getStatement().getWhereClause();
        assertEquals("b", ((FieldRef) ((Comparison) or.getLeft()).getLeft()).getName());
        Comparison in = (Comparison) or.getRight();
        assertSame(Operator.IN, in.getOperator());
        List<String> values = new ArrayList<String>();
        for (QueryResultSet value : ((ValueList) in.getRight()).getValues()) {
            values.add(((Literal) value).getValue());
        }
        assertEquals(List.of("3", "4", "1"), values);
        // different columns and other operators are left as they are
        query = SqlParser.parse("SELECT * FROM t WHERE a = 1 OR b = 2 OR a > 3");
        Object where = query.getStatement().getWhereClause();
        new OrExpressionOptimizer().apply(query);
        assertSame(where, query.getStatement().getWhereClause());
        query = SqlParser.parse("SELECT * FROM t");
        new OrExpressionOptimizer().apply(query);
        assertNull(query.getStatement().getWhereClause());
    }
}
