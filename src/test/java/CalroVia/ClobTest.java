package CalroVia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import org.junit.jupiter.api.Test;

class ClobTest {

    @Test
    void aTextValueIsReadAsAClobAndAsACharacterStream() throws Exception {
        try (Connection c = StandIn.connect("");
             ResultSet rows = c.createStatement().executeQuery("SELECT short_description FROM incident WHERE number = 'INC0000001'")) {
            assertTrue(rows.next());
            Clob clob = rows.getClob(1);
            assertEquals("Email", clob.getSubString(1, 5));
            assertEquals("Email server is not responding", new BufferedReader(rows.getCharacterStream("short_description")).readLine());
            assertThrows(SQLException.class, () -> clob.getSubString(0, 5));
            assertThrows(SQLException.class, () -> clob.getSubString(7, 100));
        }
    }
}
