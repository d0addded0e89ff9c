package CalroVia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class RowSetsTest {

    private static ColumnInfo column(String name, int type) {
        return new ColumnInfo(0, null, null, "t", name, type, 10, 0, 0, 0, false, true, false, true, false, false, false, null, null, null);
    }

    private static RowList rows(ColumnInfo[] columns, Object[]... rows) {
        return new RowList(columns, new ArrayList<Object[]>(Arrays.asList(rows)));
    }

    @Test
    void nonFiniteValueFilterReadsNaNAndInfinityAsNull() throws Exception {
        RowSet filter = new NonFiniteValueFilter(rows(new ColumnInfo[] {column("d", Types.DOUBLE), column("f", Types.REAL)},
                new Object[] {Double.NaN, Float.POSITIVE_INFINITY}, new Object[] {1.5, 2.5f}));
        assertTrue(filter.next());
        assertNull(filter.getObject(0));
        assertNull(filter.getValue(1, Types.REAL));
        assertTrue(filter.next());
        assertEquals(1.5, filter.getObject(0));
        assertEquals(2.5f, filter.getValue(1, Types.REAL));
    }

    @Test
    void mappedResultSetReordersColumnsByName() throws Exception {
        ColumnInfo[] source = {column("a", Types.VARCHAR), column("b", Types.VARCHAR), column("c", Types.VARCHAR)};
        ColumnResolver byQuery = m -> m.outputColumns = new ColumnInfo[] {column("C", Types.VARCHAR), column("a", Types.VARCHAR), column("B", Types.VARCHAR)};
        RowSet mapped = new MappedResultSet(byQuery, null, rows(source, new Object[] {"1", "2", "3"}));
        assertEquals("C", mapped.getColumns()[0].getName());
        assertTrue(mapped.next());
        assertEquals("3", mapped.getObject(0));
        assertEquals("1", mapped.getObject(1));
        assertEquals("2", mapped.getValue(2, Types.VARCHAR));

        RowSet kept = new MappedResultSet(m -> { }, null, rows(source, new Object[] {"1", "2", "3"}));
        assertEquals(3, kept.getColumnCount());
        assertTrue(kept.next());
        assertEquals("2", kept.getObject(1));
    }

    @Test
    void simpleRowSetGivesEachRowAndItsName() throws Exception {
        Row first = new Row() { };
        Row second = new Row() { };
        RowSet rows = new SimpleRowSet(List.of("one", "two"), List.of(first, second), new ColumnInfo[] {column("row", Types.OTHER), column("name", Types.VARCHAR)});
        assertTrue(rows.next());
        assertSame(first, rows.getObject(0));
        assertTrue(rows.next());
        assertEquals("two", rows.getObject(1).toString());
        assertFalse(rows.next());
        assertTrue(rows.absolute(-1));
        assertTrue(rows.next());
        assertSame(first, rows.getValue(0, Types.OTHER));
    }

    /** Keeps the rows of the inner set two at a time. */
    private static class TwoRowCache extends CachedResultSet {
        TwoRowCache(RowSet inner) {
            super(inner, new TypeMapper(), true);
        }

        @Override
        public boolean advanceBatch() throws Exception {
            for (int i = 0; i < 2 && getInner().next(); i++) {
                addRow(new Object[] {getInner().getObject(0)});
            }
            return rowCount() > 0;
        }

        @Override
        public boolean previous() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean absolute(int row) {
            throw new UnsupportedOperationException();
        }
    }

    @Test
    void cachedResultSetReadsTheRowsItKeptAgainAndConvertsThem() throws Exception {
        CachedResultSet rows = new TwoRowCache(rows(new ColumnInfo[] {column("n", Types.INTEGER)},
                new Object[] {"1"}, new Object[] {"2"}, new Object[] {"3"}));
        assertTrue(rows.next());
        assertEquals(1, rows.getObject(0));
        assertTrue(rows.next());
        assertTrue(rows.hasRowsOrNext(1));
        assertTrue(rows.next());
        assertEquals(1, rows.getObject(0));
        assertTrue(rows.next());
        assertEquals("2", rows.getValue(0, Types.VARCHAR));
        assertTrue(rows.next());
        assertEquals(3L, rows.getValue(0, Types.BIGINT));
        assertFalse(rows.next());
    }

    /** Reads the values of the wrapped set through the column readers. */
    private static class ReadersResultSet extends DelegatingResultSet {
        ReadersResultSet(Connection2 config, RowSet rows) throws Exception {
            super(config, rows);
            columns = rows.getColumns();
            buildColumnReaders();
        }

        @Override
        public boolean next() throws Exception {
            return delegate.next();
        }

        @Override
        public Object getObject(int column) throws Exception {
            return getValue(column, columns[column].getDataType());
        }

        @Override
        public boolean previous() throws Exception {
            return delegate.previous();
        }

        @Override
        public Object getValue(int column, int type) throws Exception {
            return columnReaders[column].convertValue(delegate.getObject(column), type, -1);
        }

        @Override
        public boolean absolute(int row) throws Exception {
            return delegate.absolute(row);
        }

        @Override
        public int getUpdateCount() {
            return -1;
        }

        @Override
        public void setListener(RowSetListener listener) {
        }
    }

    @Test
    void delegatingResultSetReadsEachColumnAsItsTypeAndKnowsTheTypeErrorsToIgnore() throws Exception {
        ColumnInfo decimal = new ColumnInfo(0, null, null, "t", "cost", Types.DECIMAL, 10, 0, 2, 2, false, true, false, true, false, false, false, null, null, null);
        ColumnInfo unsigned = new ColumnInfo(0, null, null, "t", "u", Types.INTEGER, 10, 0, 0, 0, false, true, false, true, false, false, false, null, null, List.of("IsUnsigned", "true"));
        ColumnInfo[] columns = {decimal, column("opened", Types.TIMESTAMP), column("data", Types.VARBINARY), column("n", Types.INTEGER), unsigned};
        DelegatingResultSet rows = new ReadersResultSet(new Connection2(Map.of("IgnoreTypeErrors", "4,93")),
                rows(columns, new Object[] {"1.5", "2024-01-02 03:04:05", new byte[] {1}, "7", "4294967295"}));
        assertTrue(rows.next());
        assertEquals(new BigDecimal("1.5"), rows.getObject(0));
        assertEquals("1.50", rows.getValue(0, Types.VARCHAR));
        assertEquals(Timestamp.valueOf("2024-01-02 03:04:05"), rows.getObject(1));
        assertEquals("2024-01-02 03:04:05", rows.getValue(1, Types.VARCHAR));
        assertEquals(1, ((byte[]) rows.getValue(2, Types.VARCHAR))[0]);
        assertEquals(7L, rows.getValue(3, Types.BIGINT));
        assertEquals("4294967295", rows.getValue(4, Types.VARCHAR));
        assertTrue(rows.isIgnoredType(4) && rows.isIgnoredType(93) && !rows.isIgnoredType(12));
        rows.setIgnoredTypes("*");
        assertTrue(rows.isIgnoredType(12));
        rows.setIgnoredTypes(null);
        assertFalse(rows.isIgnoredType(4));
    }
}
