package CalroVia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * The SQL engine's plan nodes, as library parts.
 */
class PlanNodesTest {

    private static ChoiceRecord row(String... namesAndValues) throws Exception {
        MapRecord row = new MapRecord();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            row.setValue(namesAndValues[i], namesAndValues[i + 1]);
        }
        return row;
    }

    @Test
    void fullOuterJoinKeepsTheUnmatchedRowsOfBothSides() throws Exception {
        List<ChoiceRecord> incidents = List.of(row("number", "INC1", "caller", "u1"), row("number", "INC2", "caller", "u9"),
                row("number", "INC3", "caller", null), row("number", "INC4", "caller", "u1"));
        List<ChoiceRecord> users = List.of(row("sys_id", "u1", "name", "joe"), row("sys_id", "u2", "name", "ava"));
        List<Exception> errors = new ArrayList<Exception>();
        FullOuterJoinOperator join = new FullOuterJoinOperator(() -> incidents, errors);
        Statement2 statement = new Statement2(JoinType.FullOuterJoin, () -> users, "caller", "sys_id");
        assertTrue(join.accepts(statement));
        List<String> rows = new ArrayList<String>();
        join.execute(statement, r -> rows.add(r.getValue("number") + "," + r.getValue("name")));
        assertEquals(List.of("INC1,joe", "INC2,null", "INC3,null", "INC4,joe", "null,ava"), rows);
        assertTrue(errors.isEmpty());
        // a side that cannot be read gives its error and no row
        Exception failure = new Exception("unreadable");
        rows.clear();
        join.execute(new Statement2(JoinType.FullOuterJoin, () -> { throw failure; }, "caller", "sys_id"), r -> rows.add(r.getValue("number")));
        assertFalse(rows.iterator().hasNext());
        assertSame(failure, errors.get(0));
    }
}
