package CalroVia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * The SQL engine's plan nodes, statement visitors and periods, as library parts.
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

    @Test
    void lastMonthRunsFromTheFirstOfLastMonthToTheFirstOfThisMonth() {
        LastMonthPeriod period = new LastMonthPeriod(new Connection2(new HashMap<String, String>()));
        LocalDate today = LocalDate.now();
        assertEquals(today.minusMonths(1).withDayOfMonth(1) + " 00:00:00", period.getFromValue().getValue());
        assertEquals(today.withDayOfMonth(1) + " 00:00:00", period.getToValue().getValue());
        assertEquals(ValueType.DATETIME, period.getToValue().evaluateResult().getType());
    }

    private static String filter(String sql, TableFilterVisitor visitor) throws Exception {
        SqlParser.parse(sql).getStatement().accept(visitor);
        return visitor.getSchemaName() + "." + visitor.getTableName();
    }

    @Test
    void tableFilterVisitorReadsTheTableAndSchemaTheWhereAsksFor() throws Exception {
        assertEquals("ServiceNow.incident", filter("SELECT * FROM TABLES WHERE TABLE_SCHEMA = 'ServiceNow' AND TABLE_NAME = 'incident'", new TableFilterVisitor()));
        String keys = "SELECT * FROM KEY_COLUMN_USAGE WHERE REFERENCED_TABLE_SCHEMA = 'ServiceNow' AND REFERENCED_TABLE_NAME = 'sys_user'";
        assertEquals("ServiceNow.sys_user", filter(keys, new TableFilterVisitor("KEY_COLUMN_USAGE")));
        assertEquals("null.null", filter(keys, new TableFilterVisitor("TABLES")));
        assertEquals("null.null", filter("SELECT * FROM TABLES WHERE TABLE_NAME = 5 OR TABLE_SCHEMA <> 'x'", new TableFilterVisitor()));
    }

    @Test
    void aCompositeNodeShowsTheVisitorItsChildrenAndATextNodeNothing() throws Exception {
        List<String> visited = new ArrayList<String>();
        NodeVisitor visitor = new NodeVisitor() {
            public void visitNode(SqlStatement statement) { visited.add("node " + statement.getSource()); }
            public void visitTableRef(FieldDefinition tableRef) { visited.add("table " + tableRef.getName()); }
            public void visitItem(ColumnReference item) { visited.add("item " + item.getName()); }
            public void visitCondition(SearchCondition condition) { visited.add("condition " + condition); }
            public void visitOrder(SortItem column) { visited.add("order " + column.getExpression()); }
        };
        CompositeNode union = new CompositeNode() { };
        union.addChild((SelectStatement) SqlParser.parse("SELECT number FROM incident WHERE priority = 1 ORDER BY number").getStatement());
        union.addChild((SelectStatement) SqlParser.parse("SELECT name FROM sys_user").getStatement());
        union.accept(visitor);
        assertEquals(List.of("node incident", "table incident", "item number", "condition priority EQUAL 1", "order number",
                "node sys_user", "table sys_user", "item name"), visited);
        visited.clear();
        new TextNode("SELECT 1").accept(visitor);
        assertTrue(visited.isEmpty());
    }

    @Test
    void aShiftedRangeStartsOnePositionBeforeTheKey() {
        IndexKey key = new IndexKey(7);
        assertEquals(7, new KeyRange(null, null, null).getLowerBound(key));
        assertEquals(6, new ShiftedRange(null, null, null).getLowerBound(key));
    }

    @Test
    void aValuesStatementClonesItsRowsAndChildren() throws Exception {
        ValuesStatement values = new ValuesStatement(new String[][] { { "1", "a" }, { "2", "b" } }, ValueType.STRING);
        values.addChild((SelectStatement) SqlParser.parse("SELECT number FROM incident WHERE priority = 1").getStatement());
        ValuesStatement copy = (ValuesStatement) values.clone();
        assertSame(values.getRows(), copy.getRows());
        assertEquals(ValueType.STRING, copy.getType());
        assertSame(values, copy.getParent());
        SelectStatement child = copy.getChildren().get(0);
        assertFalse(child == values.getChildren().get(0));
        assertEquals("incident", child.getSource());
        assertSame(values.getChildren().get(0).getWhereClause(), child.getWhereClause());
        child.getColumns().clear();
        assertEquals(1, values.getChildren().get(0).getColumns().size());
    }

    @Test
    void aHintedStatementGivesTheCompilerItsHintBeforeTheExecutor() throws Exception {
        StatementHint hint = new StatementHint();
        HintedStatement statement = new HintedStatement(new CompileContext(), null) {
            {
                setHint(hint);
            }
        };
        CompileContext context = new CompileContext();
        StatementExecutor executor = statement.createExecutor(null, context, true);
        assertSame(hint, context.getHint());
        assertSame(context, executor.getContext());
    }

    @Test
    void rowNumberColumnCountsTheRowsInItsSlot() throws Exception {
        RowNumberColumn column = new RowNumberColumn(new FunctionCall("ROW_NUMBER", new ColumnList<QueryResultSet>()), new SelectTarget(1), null, null);
        ColumnDefinition2 definition = new ColumnDefinition2(1, "", "", "t", "t", "_ROW_NUMBER_", "_ROW_NUMBER_", java.sql.Types.INTEGER, 0, 10, 10, 0,
                false, false, false, true, true, false, false, null, null, null);
        EvalContext context = new EvalContext(2);
        TypedValueNode typed = (TypedValueNode) column.buildExpression(context, definition);
        assertEquals(null, typed.getValue());
        assertEquals(java.sql.Types.INTEGER, typed.getDataType());
        List<Object> numbers = new ArrayList<Object>();
        for (int i = 0; i < 3; i++) {
            assertSame(ColumnBase.NO_RESULT, column.evaluate(context, definition));
            numbers.add(context.getSlot(1).getValue());
        }
        assertEquals(List.of(0, 1, 2), numbers);
        assertEquals(null, context.getSlot(0).getValue());
    }
}
