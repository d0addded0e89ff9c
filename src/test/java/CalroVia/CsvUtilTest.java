package CalroVia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * CsvUtil, the helpers of the csv operations, on an operation's context in a script run on a
 * connection: its file service is the connection's Location folder.
 */
class CsvUtilTest {

    @TempDir
    Path location;

    private ServiceContext context(String... inputs) throws Exception {
        Hashtable<String, Object> properties = new Hashtable<String, Object>();
        properties.put("file.service", new ConnectionFileSystem(location.toString()));
        MapRecord input = new MapRecord();
        for (int i = 0; i + 1 < inputs.length; i += 2) {
            input.setValue(inputs[i], inputs[i + 1]);
        }
        return new ServiceContext(new Connection3(ExtensionRegistry.createDefault(), null, properties, row -> { }), input, row -> { });
    }

    @Test
    void dataIsReadFromTheInputOrTheFileAndWrittenAndDeleted() throws Exception {
        Path file = location.resolve("a.csv");
        CsvUtil.writeData(context("file", file.toString()), "id,name\n1,x\n");
        assertEquals("id,name\n1,x\n", CsvUtil.readData(context("file", "a.csv")));
        assertEquals("inline", CsvUtil.readData(context("file", "a.csv", "data", "inline")));
        CsvUtil.deleteFile(context("file", file.toString()));
        assertFalse(Files.exists(file));
        assertTrue(assertThrows(ServiceException.class, () -> CsvUtil.readData(context("file", "a.csv"))).getMessage().startsWith("Unable to read the file " + file + "."));
        assertEquals("The data and file should not be both empty.", assertThrows(ServiceException.class, () -> CsvUtil.readData(context())).getMessage());
        assertEquals("\t", CsvUtil.getSeparator(context("separator", "tab")));
        assertEquals("Invalid operator pipe", assertThrows(ServiceException.class, () -> CsvUtil.getSeparator(context("separator", "pipe"))).getMessage());
        assertEquals(2, CsvUtil.columnIndex("C2"));
        Map map = CsvUtil.getMapParam(context("map:a", "b"), CsvUtil.MAP_PARAM);
        assertEquals("b", map.get("a"));
    }
}
