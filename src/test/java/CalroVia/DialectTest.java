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

    @Test
    void postgreSqlDialectParsesCopy() throws Exception {
        PostgreSqlDialect dialect = new PostgreSqlDialect();
        CopyStatement copy = (CopyStatement) dialect.visitContext(new TokenStream("COPY Sales.Orders (Id, \"Ship To\") FROM '/tmp/o.csv' WITH FORMAT csv"));
        assertEquals("sales", copy.getTableRef().getSchema());
        assertEquals("orders", copy.getTableRef().getTable());
        assertEquals("Id", copy.getColumns().get(0).getName());
        assertEquals("\"Ship To\"", copy.getColumns().get(1).getName());
        assertEquals("/tmp/o.csv", copy.getFileName());
        assertEquals("FORMAT csv", copy.getOptions().trim());
        assertEquals("*", ((CopyStatement) dialect.visitContext(new TokenStream("copy t from 'x.csv'"))).getColumns().get(0).getName());
        assertEquals(null, dialect.visitContext(new TokenStream("SELECT 1")));
        assertThrows(ServiceException.class, () -> dialect.visitContext(new TokenStream("COPY")));
    }

    @Test
    void postgreSqlDialectParsesAndWritesAlterTableActions() throws Exception {
        PostgreSqlDialect dialect = new PostgreSqlDialect();
        assertEquals(" ADD COLUMN \"id\" integer", dialect.visitOrderItem(dialect.visitOrderBy(new TokenStream("ADD COLUMN Id integer"))));
        assertEquals(" ALTER COLUMN \"price\" SET DATA TYPE numeric(10,2)", dialect.visitOrderItem(dialect.visitOrderBy(new TokenStream("ALTER Price SET DATA TYPE numeric(10, 2)"))));
        assertEquals(" DROP COLUMN IF EXISTS \"a\"\"b\"", dialect.visitOrderItem(dialect.visitOrderBy(new TokenStream("DROP COLUMN IF EXISTS \"a\"\"b\""))));
        assertEquals(" RENAME TO \"orders2\"", dialect.visitOrderItem(dialect.visitOrderBy(new TokenStream("RENAME TO Orders2"))));
        assertEquals(" RENAME COLUMN \"a\" TO \"b\"", dialect.visitOrderItem(dialect.visitOrderBy(new TokenStream("RENAME COLUMN a TO B"))));
        assertEquals(" ADD CONSTRAINT \"pk\" PRIMARY KEY (\"a\", \"b\")", dialect.visitOrderItem(dialect.visitOrderBy(new TokenStream("ADD CONSTRAINT pk PRIMARY KEY (a, b)"))));
        assertEquals(" ADD CHECK (n > (1))", dialect.visitOrderItem(dialect.visitOrderBy(new TokenStream("ADD CHECK (n > (1))"))));
        assertEquals(null, dialect.visitOrderBy(new TokenStream("ALTER a SET DEFAULT 1")));
    }

    @Test
    void postgreSqlDialectWritesColumnsKeysAndNegate() throws Exception {
        PostgreSqlDialect dialect = new PostgreSqlDialect();
        ColumnList<ColumnDefinition> cols = new ColumnList<ColumnDefinition>();
        cols.add(dialect.visitGroupBy(new TokenStream("Id bigint")));
        cols.add(dialect.visitGroupBy(new TokenStream("Name varchar(20)")));
        cols.get(1).defaultValue = "'x'";
        assertEquals("\"name\" varchar(20) DEFAULT 'x'", dialect.formatColumnDefinition(cols.get(1)));
        assertEquals(null, dialect.visitTableList(cols));
        cols.get(0).primaryKey = true;
        cols.get(0).autoIncrement = "1";
        assertEquals("\"id\" bigserial", dialect.formatColumnDefinition(cols.get(0)));
        assertEquals("PRIMARY KEY(\"id\")", dialect.visitTableList(cols));
        cols.get(1).autoIncrement = "1";
        assertThrows(ServiceException.class, () -> dialect.formatColumnDefinition(cols.get(1)));
        dialect.setOptions(new SqlDialect("[%s]", "?"));
        ColumnList<QueryResultSet> args = new ColumnList<QueryResultSet>();
        args.add(new FieldRef("n"));
        assertEquals("-([n])", dialect.visitExpression(new FunctionCall("NEGATE", args)));
        assertEquals("ABS([n])", dialect.visitExpression(new FunctionCall("ABS", args)));
    }
}
