package CalroVia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Types;
import org.junit.jupiter.api.Test;

class TypeValidatorTest {

    private static ColumnInfo column(int type) {
        return new ColumnInfo(0, null, null, "incident", "c", type, 10, 0, 0, 0, false, true, false, true, false, false, false, null, null, null);
    }

    @Test
    void aValueMustReadAsTheColumnsType() throws Exception {
        HandlerFactory validator = TypeValidator.getInstance();
        assertEquals("Invalid value 'abc' for the type 'INTEGER'.",
                validator.create(column(Types.INTEGER), "abc", ValueConverter.DEFAULT).getMessage());
        assertNull(validator.create(column(Types.INTEGER), "42", ValueConverter.DEFAULT).getMessage());
        assertNull(validator.create(column(Types.VARCHAR), "abc", ValueConverter.DEFAULT).getMessage());
        assertEquals("Invalid value 'x' for the type 'VARCHAR'.",
                TypeValidator.forType(Types.TIMESTAMP).create(column(Types.VARCHAR), "x", ValueConverter.DEFAULT).getMessage());
    }
}
