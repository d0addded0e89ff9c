package CalroVia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The script engine's parts (formatters, operations, keywords) in a procedure of the Location
 * folder, run with EXEC through the driver against the stand-in.
 */
class ScriptPartsTest {

    @TempDir
    Path location;

    // writes the procedure P (its inputs, its body) and gives a statement on a connection with that Location folder
    private Statement procedure(String body, String... inputs) throws Exception {
        StringBuilder info = new StringBuilder();
        for (String input : inputs) {
            info.append("<input name=\"").append(input).append("\" />");
        }
        Files.writeString(location.resolve("P.rsb"), "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"P\">" + info + "</rsb:info>" + body + "</rsb:script>");
        return StandIn.connect("Location=" + location).createStatement();
    }

    // runs the body as the procedure P (inputs a, b, c) and gives its first row
    private ResultSet run(String body, String inputs) throws Exception {
        ResultSet rows = procedure(body, "a", "b", "c").executeQuery("EXEC P " + inputs);
        assertTrue(rows.next());
        return rows;
    }

    private SQLException failure(String body) throws Exception {
        return assertThrows(SQLException.class, () -> run(body, "a = 'x'"));
    }

    @Test
    void formattersChangeTheValue() throws Exception {
        ResultSet row = run("<rsb:set attr=\"out.and\" value=\"[_input.a | and(true)]\" /><rsb:set attr=\"out.big\" value=\"[_input.b | greaterthan(5,big,small)]\" />"
                + "<rsb:set attr=\"out.count\" value=\"[_input.c | count(ab)]\" /><rsb:set attr=\"out.cap\" value=\"[_input.c | capitalizeall]\" />"
                + "<rsb:set attr=\"out.equal\" value=\"[_input.b | isequal(7.00)]\" /><rsb:set attr=\"out.chain\" value=\"[_input.c | count('ab') | greaterthan(1, 'two, or more', one)]\" />"
                + "<rsb:push item=\"out\" />", "a = 'yes', b = '7', c = 'abcab ab'");
        assertEquals("true", row.getString("and"));
        assertEquals("big", row.getString("big"));
        assertEquals("3", row.getString("count"));
        assertEquals("Abcab Ab", row.getString("cap"));
        assertEquals("true", row.getString("equal"));
        assertEquals("two, or more", row.getString("chain"));
        assertEquals("You must provide one parameter.", failure("<rsb:set attr=\"out.v\" value=\"[_input.a | and()]\" /><rsb:push item=\"out\" />").getMessage());
        assertEquals("The formatter 'nosuch' could not be found.", failure("<rsb:set attr=\"out.v\" value=\"[_input.a | nosuch()]\" /><rsb:push item=\"out\" />").getMessage());
        assertTrue(failure("<rsb:set attr=\"out.v\" value=\"[_input.a | isequal(1)]\" /><rsb:push item=\"out\" />").getMessage().contains("Error parsing BigDecimal value [x]"));
    }

    @Test
    void listConnectorsReadsTheJarsManifest() throws Exception {
        Path jar = location.resolve("ops.jar");
        java.util.jar.Manifest manifest = new java.util.jar.Manifest();
        manifest.getMainAttributes().put(java.util.jar.Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().putValue("Company", "Acme");
        manifest.getMainAttributes().putValue("Implementation-Version", "2.5");
        new java.util.jar.JarOutputStream(Files.newOutputStream(jar), manifest).close();
        try (Statement statement = procedure("<rsb:call op=\"rsbListConnectors\" input=\"_input\"><rsb:push /></rsb:call>", "assembly")) {
            ResultSet rows = statement.executeQuery("EXEC P assembly = 'ops.jar'");
            assertTrue(rows.next());
            assertEquals("ops.jar", rows.getString("library"));
            assertEquals("Acme", rows.getString("Company"));
            assertEquals("2.5", rows.getString("Version"));
            assertTrue(assertThrows(SQLException.class, () -> statement.execute("EXEC P assembly = 'nosuch.jar'")).getMessage().startsWith("The operation could not be completed:"));
        }
    }

    @Test
    void getInfoListsAnOperationsInputsAndOutputs() throws Exception {
        try (Statement statement = procedure("<rsb:call op=\"rsbGetInfo\" input=\"_input\"><rsb:push /></rsb:call>", "name", "type", "mask")) {
            ResultSet rows = statement.executeQuery("EXEC P name = 'rsbListConnectors', type = 'input'");
            StringBuilder inputs = new StringBuilder();
            while (rows.next()) {
                inputs.append(rows.getString("name")).append('=').append(rows.getString("def")).append(' ');
            }
            assertEquals("connector=* operation=* assembly= listinfo= ", inputs.toString());
            rows = statement.executeQuery("EXEC P name = 'rsbGetInfo', type = 'output', mask = 'de*'");
            assertTrue(rows.next());
            assertEquals("description", rows.getString("name"));
            assertTrue(rows.next());
            assertEquals("def", rows.getString("name"));
            assertEquals("Operation nosuch was not found or it does not define Info.", assertThrows(SQLException.class, () -> statement.execute("EXEC P name = 'nosuch'")).getMessage());
        }
    }

    @Test
    void queryRunsSqlThroughTheHandlerChain() throws Exception {
        try (Statement statement = procedure("<rsb:call op=\"rsbQuery\" input=\"_input\"><rsb:push /></rsb:call>", "query")) {
            ResultSet rows = statement.executeQuery("EXEC P query = 'SELECT number FROM incident WHERE priority = ''1'''");
            assertTrue(rows.next());
            assertEquals("true", rows.getString("@isschema"));
            assertEquals("number", rows.getString("ColumnName"));
            assertEquals("incident", rows.getString("TableName"));
            StringBuilder numbers = new StringBuilder();
            while (rows.next()) {
                assertEquals(null, rows.getString("@isschema"));
                numbers.append(rows.getString("number")).append(' ');
            }
            ResultSet direct = statement.executeQuery("SELECT number FROM incident WHERE priority = '1'");
            StringBuilder expected = new StringBuilder();
            while (direct.next()) {
                expected.append(direct.getString("number")).append(' ');
            }
            assertEquals(expected.toString(), numbers.toString());
            assertTrue(assertThrows(SQLException.class, () -> statement.execute("EXEC P query = 'SELECT FROM'")).getMessage().startsWith("Expected a name"));
        }
    }

    @Test
    void restrictRunsItsBodyOnlyForTheCallsMethodAndToken() throws Exception {
        StringBuilder script = new StringBuilder("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"r\"><attr name=\"result\" /></rsb:info><rsb:script method=\"GET\">");
        String[][] cases = {{"POST", "admin"}, {"GET", "admin"}, {"PUT, GET", "someone"}};
        for (int i = 0; i < cases.length; i++) {
            script.append("<rsb:restrict method=\"").append(cases[i][0]).append("\" authtoken=\"").append(cases[i][1]).append("\"><rsb:set attr=\"o").append(i)
                    .append(".result\" value=\"body\" /></rsb:restrict><rsb:else><rsb:set attr=\"o").append(i).append(".result\" value=\"else\" /></rsb:else><rsb:push item=\"o").append(i).append("\" />");
        }
        Files.writeString(location.resolve("r.rsd"), script.append("</rsb:script></rsb:script>").toString());
        try (Connection connection = StandIn.connect("Location=" + location); Statement statement = connection.createStatement()) {
            ResultSet rows = statement.executeQuery("SELECT * FROM r");
            StringBuilder results = new StringBuilder();
            while (rows.next()) {
                results.append(rows.getString("result")).append(' ');
            }
            assertEquals("else body else ", results.toString());
        }
    }

    /** A Basic procedure: allows the caller whose identity is admin, as the user admin. */
    public static class AllowAdmin implements AuthConfigurer {
        public String getName() {
            return "";
        }

        public void execute(DataConnection context) throws ServiceException {
            context.setOutputValue("allowed", String.valueOf("admin".equals(context.getInputValue("authtoken"))));
            context.setOutputValue("user", "admin");
            context.commit();
        }
    }

    @Test
    void restrictRunsItsBodyForTheCallerTheBasicProcedureAllows() throws Exception {
        java.lang.reflect.Field scripts = ScriptRunner.class.getDeclaredField("registry");
        scripts.setAccessible(true);
        ((ExtensionRegistry) scripts.get(null)).register("AllowAdmin", ExtensionLoader.OPERATION_TYPE, AllowAdmin.class.getName());
        Files.writeString(location.resolve("r.rsd"), "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"r\"><attr name=\"result\" /></rsb:info><rsb:script method=\"GET\">"
                + "<rsb:restrict authtoken=\"someone\"><rsb:set attr=\"o.result\" value=\"body\" /></rsb:restrict><rsb:else><rsb:set attr=\"o.result\" value=\"else\" /></rsb:else><rsb:push item=\"o\" /></rsb:script></rsb:script>");
        ConnectorRegistry.BASIC_PROCEDURE = "AllowAdmin";
        try (Connection connection = StandIn.connect("Location=" + location); Statement statement = connection.createStatement()) {
            ResultSet rows = statement.executeQuery("SELECT * FROM r");
            assertTrue(rows.next());
            assertEquals("body", rows.getString("result"));
        } finally {
            ConnectorRegistry.BASIC_PROCEDURE = "";
        }
    }

    @Test
    void listProfileGivesTheProfilesAttributesByMask() throws Exception {
        String body = "<rsb:set attr=\"_profile.ServerUrl\" value=\"http://x\" /><rsb:set attr=\"_profile.Secret\" value=\"s3\" />"
                + "<rsb:set attr=\"in.mask\" value=\"[_input.a]\" /><rsb:call op=\"rsbListProfile\" input=\"in\"><rsb:push /></rsb:call>";
        ResultSet row = run(body, "a = 'Se*t'");
        assertEquals("Secret", row.getString("name"));
        assertEquals("s3", row.getString("value"));
        assertTrue(!row.next());
        row = run(body.replace("<rsb:set attr=\"in.mask\" value=\"[_input.a]\" />", ""), "a = ''");
        assertEquals("Secret", row.getString("name"));
        assertTrue(row.next());
        assertEquals("ServerUrl", row.getString("name"));
    }
}
