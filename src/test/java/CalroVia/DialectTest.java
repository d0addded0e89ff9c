package CalroVia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The DDL side of the SQL engine: column definitions and the dialects' SQL.
 */
class DialectTest {

    @Test
    void sqlColumnParserReadsAndWritesAColumnDefinition() throws Exception {
        String[] types = { "VARCHAR", "DOUBLE PRECISION" };
        ColumnDefinition price = SqlColumnParser.parseColumnDef(new TokenStream("\"Unit Price\" DOUBLE PRECISION(10, 2) PRIMARY KEY NOT NULL"), types, null);
        assertEquals("Unit Price", price.name);
        assertEquals("DOUBLE PRECISION", price.dataType);
        assertEquals("10", price.length);
        assertEquals("2", price.scale);
        assertTrue(price.primaryKey);
        assertFalse(price.nullable);
        ColumnDefinition name = SqlColumnParser.parseColumnDef(new TokenStream("name VARCHAR"), types, null);
        name.defaultValue = "'x'";
        assertEquals(" [name] VARCHAR DEFAULT 'x'", SqlColumnParser.buildColumnDef(name, new SqlDialect("[%s]", "?")));
        assertThrows(ServiceException.class, () -> SqlColumnParser.parseColumnDef(new TokenStream("n TEXT"), types, null));
    }

    @Test
    void sqlColumnParserWritesNegateAndCollate() throws Exception {
        ColumnList<QueryResultSet> args = new ColumnList<QueryResultSet>();
        args.add(new FieldRef("a"));
        ColumnList<QueryResultSet> abs = new ColumnList<QueryResultSet>();
        abs.add(new FieldRef("b"));
        args.add(new FunctionCall("ABS", abs));
        assertEquals("-(\"a\", ABS(\"b\"))", SqlColumnParser.formatNegated(new FunctionCall("NEGATE", args), CommandContext.create()));
        args.set(1, new Literal(ValueType.STRING, "utf8mb4_bin"));
        assertEquals("\"a\" collate utf8mb4_bin", SqlColumnParser.formatCollate(new FunctionCall("COLLATE", args), CommandContext.create()));
        args.remove(1);
        assertEquals("\"a\" collate utf8mb4_unicode_ci", SqlColumnParser.formatCollate(new FunctionCall("COLLATE", args), CommandContext.create()));
    }
}
