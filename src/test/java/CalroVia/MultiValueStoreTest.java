package CalroVia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MultiValueStoreTest {

    @Test
    void namesHoldSeveralValuesWhateverTheCase() throws Exception {
        MultiValueStore store = new MultiValueStore();
        store.appendValue("Table", "incident");
        store.appendValue("table", "problem");
        store.appendValue("TABLE", "change");
        store.appendValue("Other", "x");
        assertEquals(3, store.countValues("TABLE"));
        assertEquals("problem", store.getValueAt("table", 1));
        assertEquals("change", store.getValueAt("table", 2));
        assertArrayEquals(new String[] {"other"}, store.listNames("Oth"));
    }
}
