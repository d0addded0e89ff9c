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

    // runs the body as the procedure P (inputs a, b, c) and gives its first row
    private ResultSet run(String body, String inputs) throws Exception {
        Files.writeString(location.resolve("P.rsb"), "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">"
                + "<rsb:info title=\"P\"><input name=\"a\" /><input name=\"b\" /><input name=\"c\" /></rsb:info>" + body + "</rsb:script>");
        Connection connection = StandIn.connect("Location=" + location);
        Statement statement = connection.createStatement();
        ResultSet rows = statement.executeQuery("EXEC P " + inputs);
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
}
