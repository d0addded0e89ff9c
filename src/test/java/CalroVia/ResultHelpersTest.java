package CalroVia;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
}
