package CalroVia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.Hashtable;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.Test;

/** An rsb:call of a script path runs the script through SourceLoader. */
class ScriptSourcesTest {

    private static List<ChoiceRecord> call(String op, MapRecord input, Hashtable<String, Object> properties) throws Exception {
        return ScriptRunner.run("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:call op=\"" + op + "\"><rsb:push/></rsb:call></rsb:script>", null, input, properties);
    }

    @Test
    void aScriptOfTheScriptTableRunsAgainstTheStandIn() throws Exception {
        try (Connection c = StandIn.connect("")) {
            Hashtable<String, Object> properties = new Hashtable<String, Object>();
            properties.put("connection", ((JdbcConnection) c).getConnection());
            List<ChoiceRecord> rows = call("database://SYS_CONNECT.RSD", new MapRecord(), properties);
            assertEquals("true", rows.get(0).getValue("Connected"));
        }
    }

    @Test
    void aWorkbookScriptGetsThePathParametersAndTheCallersInput() throws Exception {
        File book = Files.createTempFile("hello", ".xlsx").toFile();
        book.deleteOnExit();
        StringBuilder sheet = new StringBuilder("<worksheet><sheetData>");
        for (String line : new String[] {"<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">", "<rsb:set attr=\"message\" value=\"[greeting], [name]\"/><rsb:push/>", "</rsb:script>"}) {
            sheet.append("<row><c t=\"inlineStr\"><is><t>").append(StringUtils.escapeXml(line)).append("</t></is></c></row>");
        }
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(book))) {
            zip.putNextEntry(new ZipEntry("xl/worksheets/sheet1.xml"));
            zip.write(sheet.append("</sheetData></worksheet>").toString().getBytes(StandardCharsets.UTF_8));
        }
        MapRecord input = new MapRecord();
        input.setValue("name", "World");
        assertEquals("Hello, World", call(book.getPath() + "?greeting=Hello", input, new Hashtable<String, Object>()).get(0).getValue("message"));
    }

    @Test
    void aScriptPathThatNamesNoScriptIsAnError() {
        ServiceException e = assertThrows(ServiceException.class, () -> call("nosuchscript.rsb", new MapRecord(), new Hashtable<String, Object>()));
        assertEquals("The script nosuchscript.rsb could not be found.", e.getMessage());
    }

    @Test
    void anOperationThatFailsIsTheLocationOfTheError() throws Exception {
        MapRecord input = new MapRecord();
        input.setValue("Table", "incident");
        ServiceException e = assertThrows(ServiceException.class, () -> call("servicenowadoSelect", input, new Hashtable<String, Object>()));
        assertEquals("op:servicenowadoSelect", e.getLocation());
    }
}
