package CalroVia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class ResultHelpersTest {

    @Test
    void resultCollectorKeepsACopyOfEachRow() throws Exception {
        DataConnection context = new ServiceContext(new Connection3(null, null, new Hashtable<String, Object>(), null), new MapRecord(), null);
        ResultCollector collector = new ResultCollector();
        context.getOutput().setValue("ColumnName", "number");
        collector.collect(context);
        context.getOutput().setValue("ColumnName", "priority");
        collector.collect(context);
        assertEquals(2, collector.getItems().size());
        assertEquals("number", collector.getItems().get(0).getValue("ColumnName"));
        assertEquals("priority", collector.getItems().get(1).getValue("ColumnName"));
    }

    @Test
    void delegatingCallbackHandsEachColumnOnWhileNotCancelled() throws Exception {
        StringBuilder events = new StringBuilder();
        DelegatingCallback callback = new DelegatingCallback((name, flag, size, text, info) -> events.append(name + " " + flag + " " + size + " " + text + ";"));
        callback.onColumn("incident", "number", "string", "12", 1, "VARCHAR", "40", 40L, "YES", false);
        callback.onColumn("incident", "sys_id", "GUID", "12", 0, "VARCHAR", "32", 32L, "NO", true);
        assertEquals("number true 40 40;sys_id false 32 32;", events.toString());
        assertFalse(callback.hasListener());
        boolean[] cancelled = {false};
        callback.setListener(() -> cancelled[0]);
        assertTrue(callback.hasListener());
        cancelled[0] = true;
        assertFalse(callback.hasListener());
    }

    /** Pages of 2, 1 and 3 rows, each naming the next by its token. */
    private static class ThreePages implements QueryStatement {
        private final Hashtable<String, Object> properties = new Hashtable<String, Object>();
        private final List<String> asked = new ArrayList<String>();
        private String next;

        @Override
        public String getQueryText() {
            return "SELECT * FROM incident";
        }

        @Override
        public List<ChoiceRecord> readPage(String token) {
            asked.add(token);
            int size = token == null ? 2 : token.equals("p2") ? 1 : 3;
            next = token == null ? "p2" : token.equals("p2") ? "p3" : null;
            return new ArrayList<ChoiceRecord>(Collections.nCopies(size, new MapRecord()));
        }

        @Override
        public String getNextToken() {
            return next;
        }

        @Override
        public void setProperty(String name, Object value) {
            properties.put(name, value);
        }

        @Override
        public Object getProperty(String name) {
            return properties.get(name);
        }
    }

    @Test
    void queryPageBufferHandsThePagesInOrderAndStopsAtTheLast() throws Exception {
        ThreePages statement = new ThreePages();
        QueryPageSource pages = new QueryPageBuffer(null, new Connection2(Map.of("Timeout", "5")), statement, new Hashtable(), null, null, null, 0);
        List<Integer> sizes = new ArrayList<Integer>();
        while (pages.fetchNextPage()) {
            sizes.add(pages.getPage().size());
        }
        assertEquals(List.of(2, 1, 3), sizes);
        assertEquals(Arrays.asList(null, "p2", "p3"), statement.asked);
        assertFalse(pages.fetchNextPage());
        pages.close();
    }

    @Test
    void statementStatsResetClearsWhatWasSet() {
        StatementStats stats = new StatementStats();
        stats.setTable("incident");
        stats.setProcedure("GetRecord");
        stats.setCount(3);
        stats.setMode(2);
        assertEquals("incident", stats.getTable());
        stats.reset();
        assertEquals("", stats.getTable() + stats.getProcedure());
        assertEquals(0, stats.getCount() + stats.getMode());
    }
}
