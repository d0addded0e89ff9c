package CalroVia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/**
 * EXEC through the driver against the stand-in: the procedure's .RSB script of the catalog runs
 * with the statement's inputs; the rules it rests on.
 */
class ProceduresTest {

    private static SQLException failure(String sql) throws Exception {
        try (Connection connection = StandIn.connect(""); Statement statement = connection.createStatement()) {
            return assertThrows(SQLException.class, () -> statement.execute(sql));
        }
    }

    @Test
    void requiredInputLeftOutGivesTheScriptsError() throws Exception {
        assertEquals("The following inputs are required: SysId", failure("EXEC GetRecord TableName = 'incident'").getMessage());
    }

    @Test
    void unknownProcedureGivesAnError() throws Exception {
        assertEquals("The procedure NoSuchProcedure was not found.", failure("EXECUTE NoSuchProcedure Name = x").getMessage());
    }

    @Test
    void licenseProceduresStayRefused() throws Exception {
        failure("EXEC SYS_ACTIVATELICENSE ProductKey = 'key', FileLocation = '/tmp/license'");
        failure("EXEC SYS_INSTALLTRIALLICENSE Name = 'a', Email = 'a@example.com', FileLocation = '/tmp/license'");
    }
}
