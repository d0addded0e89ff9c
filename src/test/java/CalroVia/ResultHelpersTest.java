package CalroVia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Hashtable;
import org.junit.jupiter.api.Test;

class ResultHelpersTest {

    @Test
    void resultCollectorKeepsACopyOfEachRow() throws Exception {
        DataConnection context = new ServiceContext(new Connection3(null, null, new Hashtable<String, Object>(), null), new MapRecord(), null);
        ResultCollector collector = new ResultCollector();
        context.getColumnSchema().setValue("ColumnName", "number");
        collector.collect(context);
        context.getColumnSchema().setValue("ColumnName", "priority");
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
}
