package CalroVia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The SQL engine's rewriters that are library parts (the driver's SQL does not produce their input).
 */
class RewritersTest {

    private static QueryObject select(QueryResultSet where) {
        SelectStatement select = new SelectStatement("t");
        select.setWhereClause(where);
        return new QueryObject("SELECT * FROM t", select, QueryType.SELECT);
    }

    @Test
    void nullSafeRewriterTestsOperandsThatAreNoConditionForTrue() throws Exception {
        QueryObject query = select(new NotCondition(new FieldRef("active")));
        new NullSafeRewriter().apply(query);
        assertEquals("NOT (active IS PREDICT TRUE)", query.getStatement().getWhereClause().toString());
        Comparison priority = new Comparison(new FieldRef("priority"), Operator.EQUAL, new Literal(new ColumnType(ValueType.NUMBER, "1")));
        query = select(new CompoundCondition(new FieldRef("active"), LogicalOperator.And, priority));
        new NullSafeRewriter().apply(query);
        CompoundCondition and = (CompoundCondition) query.getStatement().getWhereClause();
        assertEquals("active IS PREDICT TRUE", and.getLeft().toString());
        assertSame(priority, and.getRight());
    }

    @Test
    void columnExclusionRewriterDropsTheConditionsOnTheColumns() throws Exception {
        QueryObject query = SqlParser.parse("SELECT * FROM t WHERE a = 1 AND (b = 2 OR c = 3)");
        new ColumnExclusionRewriter(new String[] { "B" }).apply(query);
        CompoundCondition and = (CompoundCondition) query.getStatement().getWhereClause();
        assertEquals("a", ((FieldRef) ((Comparison) and.getLeft()).getLeft()).getName());
        assertEquals("c", ((FieldRef) ((Comparison) and.getRight()).getLeft()).getName());
        query = SqlParser.parse("SELECT * FROM t WHERE a = 1 OR a = 2");
        new ColumnExclusionRewriter(new String[] { "a" }).apply(query);
        assertNull(query.getStatement().getWhereClause());
    }

    @Test
    void characterLengthIsRewrittenAsCharLength() throws Exception {
        FunctionCall call = (FunctionCall) ((SelectStatement) SqlParser.parse("SELECT character_length(name) AS n FROM t").getStatement()).getColumns().get(0);
        CharacterLengthFunction rule = new CharacterLengthFunction();
        assertTrue(rule.matches(call));
        FunctionCall rewritten = (FunctionCall) rule.rewrite(call);
        assertEquals("CHAR_LENGTH", rewritten.getName());
        assertEquals("n", rewritten.getAlias());
        assertSame(call.getArguments(), rewritten.getArguments());
        FunctionCall twoArguments = (FunctionCall) ((SelectStatement) SqlParser.parse("SELECT CHARACTER_LENGTH(name, 2) FROM t").getStatement()).getColumns().get(0);
        assertSame(twoArguments, rule.rewrite(twoArguments));
        assertFalse(rule.matches(new FieldRef("character_length")));
    }

    @Test
    void pseudoColumnMarkerFlagsThePseudoColumnsAndFunctionsOfTheWhere() throws Exception {
        java.util.HashMap<String, String> settings = new java.util.HashMap<String, String>();
        settings.put("PseudoColumns", "incident=u_pseudo; u_any");
        settings.put("PseudoFunctions", "SCORE");
        ColumnInfo flagged = new ColumnInfo(1, null, null, "incident", "u_flag", java.sql.Types.VARCHAR, 0, 10, 10, 0, false, true, false, true,
                false, false, false, null, null, java.util.List.of("IsPseudoColumn", "true"));
        java.util.Hashtable<String, QueryStats> stats = new java.util.Hashtable<String, QueryStats>();
        stats.put("incident", new QueryStats("incident", java.util.List.of(flagged)));
        QueryObject query = SqlParser.parse("SELECT * FROM incident WHERE incident.u_pseudo = 'x' AND (u_flag IN ('a') OR SCORE(number) = 1)"
                + " AND u_any = 2 AND problem.u_pseudo = 3 AND priority = 1");
        SessionInfo.setCurrentSchema("incident");
        new PseudoColumnMarker(new Connection2(settings), stats).apply(query);
        java.util.List<String> marked = new java.util.ArrayList<String>();
        new Object() {
            void walk(QueryResultSet node) {
                if (node instanceof CompoundCondition) {
                    walk(((CompoundCondition) node).getLeft());
                    walk(((CompoundCondition) node).getRight());
                } else if (node instanceof Comparison) {
                    ColumnReference left = (ColumnReference) ((Comparison) node).getLeft();
                    marked.add(left.getName() + "=" + (left.getColumnBinding() == null ? null : left.getColumnBinding().getColumnInfo().getAttribute("IsPseudoColumn")));
                }
            }
        }.walk(query.getStatement().getWhereClause());
        assertEquals(java.util.List.of("u_pseudo=true", "u_flag=true", "SCORE=true", "u_any=true", "u_pseudo=null", "priority=null"), marked);
    }
}
