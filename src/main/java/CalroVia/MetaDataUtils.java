/*
 * Static helpers for metadata work. They cover session values wrapped in ValueHolder,
 * column-schema output records, copying of lists and records, assembly of the request-handler
 * chain, and queries turned into string records. Others turn statements and result readers into
 * maps with lowercase keys, reformat date strings, and page a cursor. The cursor is kept in the
 * state store under "ITERATOR": fetchPage creates it on the first call and resumes it page by page
 * on later calls.
 */
package CalroVia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class MetaDataUtils
{
    /**
     * Set to false by the static initializer; when true, createChainWithMode wraps the chain in a
     * TableListProvider as the outermost handler.
     */
    public static boolean debugEnabled;
    
    /**
     * Goes through the connection stored under the context's "connection" property, which is a
     * different lookup from getStateStoreOf's "statestore" property.
     */
    public static Object getValue(final DataConnection context, final String key) throws ServiceException {
        return getStoredValue(getStateStore(context), key);
    }
    
    public static Object getValueFromConnection(final Connection2 connection2, final String key) throws ServiceException {
        return getStoredValue(connection2.getSession(), key);
    }
    
    public static Object getStoredValue(final Session session, final String key) throws ServiceException {
        // Values are stored wrapped in ValueHolder, so a missing key and a stored null both come
        // back as null.
        final ValueHolder valueHolder = (ValueHolder)session.get(key);
        if (valueHolder != null) {
            return valueHolder.value;
        }
        return null;
    }
    
    public static void setValue(final DataConnection context, final String key, final Object o) throws ServiceException {
        setStoredValue(getStateStore(context), key, o);
    }
    
    public static void setValueOnConnection(final Connection2 connection2, final String key, final Object o) throws ServiceException {
        setStoredValue(connection2.getSession(), key, o);
    }
    
    public static void setStoredValue(final Session session, final String key, final Object value) throws ServiceException {
        ValueHolder valueHolder = (ValueHolder)session.get(key);
        // An existing holder is reused, so the same holder instance stays in the session; a new
        // one is made only on the first store for a key.
        if (valueHolder == null) {
            valueHolder = new ValueHolder();
        }
        valueHolder.value = value;
        session.put(key, valueHolder);
    }
    
    public static Session getStateStore(final DataConnection context) throws ServiceException {
        return ((Connection2)context.getProperty("connection")).getSession();
    }
    
    public static Session getStateStoreOf(final DataConnection context) throws ServiceException {
        return (Session)context.getProperty("statestore");
    }
    
    public static String quoteIdentifier(final String identifier) {
        return StringUtils.quote(identifier);
    }
    
    /**
     * Writes one schema row. Catalog and schema are written only when non-empty and the other
     * fields always, with booleans as "true"/"false" and the position as decimal text; commit
     * closes the row.
     */
    public static void writeColumnMetaData(final DataConnection context, final ColumnInfo columnInfo) throws ServiceException {
        final ChoiceRecord columnSchema = context.getOutput();
        columnSchema.setValue("@isschema", "true");
        if (!StringUtils.isNullOrEmpty(columnInfo.getCatalog())) {
            columnSchema.setValue("CatalogName", columnInfo.getCatalog());
        }
        if (!StringUtils.isNullOrEmpty(columnInfo.getSchema())) {
            columnSchema.setValue("SchemaName", columnInfo.getSchema());
        }
        columnSchema.setValue("TableName", columnInfo.getTableName());
        columnSchema.setValue("ColumnName", columnInfo.getName());
        columnSchema.setValue("DataTypeName", NumberUtils.toTypeName(columnInfo.getDataType()));
        columnSchema.setValue("Description", columnInfo.getDescription());
        columnSchema.setValue("IsKey", columnInfo.isKey() ? "true" : "false");
        columnSchema.setValue("IsNullable", columnInfo.isNullable() ? "true" : "false");
        columnSchema.setValue("Ordinal", columnInfo.getPosition() + "");
        context.commit();
    }
    
    /**
     * Keeps the first occurrence of each element in order, so [a, b, a, c] becomes [a, b, c].
     * Elements must be non-null because Hashtable rejects null keys.
     */
    public static <T> ArrayList<T> removeDuplicates(final ArrayList<T> list) {
        final ArrayList<T> list2 = new ArrayList<T>();
        final Hashtable<T, Boolean> hashtable = new Hashtable<T, Boolean>();
        for (final T nextElement : list) {
            if (!hashtable.containsKey(nextElement)) {
                list2.add(nextElement);
            }
            hashtable.put(nextElement, true);
        }
        return list2;
    }
    
    /**
     * Elements must be mutually Comparable. A descending result is an ascending sort followed by a
     * reversal, so equal elements also end up in reverse order.
     */
    public static void sortList(final List list, final boolean descending) {
        Collections.sort((List<Comparable>)list);
        if (descending) {
            Collections.reverse(list);
        }
    }
    
    public static void copyRecord(final ResultHolder source, final ResultHolder target) throws ServiceException {
        // The target is cleared first; then each value of each name is written at the same index
        // it had in the source.
        target.reset(null);
        target.setHasRows(source.hasRows());
        final Iterator<String> iterator = List.of(source.getNames()).iterator();
        while (iterator.hasNext()) {
            final String next = iterator.next();
            for (int i = 0; i < source.getValueCount(next); ++i) {
                target.setValueAt(next, source.getValueAt(next, i), i);
            }
        }
    }
    
    public static void copyRecordOrRows(final ResultHolder source, final ResultHolder target) throws ServiceException {
        // In row mode the column map is copied into a new HashMap and the rows into a new Vector.
        // The target gets its own containers, but the row objects themselves are added as they
        // are.
        if (source.hasRows()) {
            target.setHasRows(true);
            final HashMap hashMap = new HashMap();
            for (final Object next : source.getColumnMap().keySet()) {
                hashMap.put(next, source.getColumnMap().get(next));
            }
            final Vector rows = new Vector();
            final Iterator iterator2 = source.getRows().iterator();
            while (iterator2.hasNext()) {
                rows.add(iterator2.next());
            }
            target.setColumnMap(hashMap);
            target.setRows(rows);
        }
        else {
            copyRecord(source, target);
        }
    }
    
    public static RequestHandler createChain(final Connection2 connection4, final StoreMode storeMode, final RequestHandler wrapper) throws Exception {
        return createChainWithMode(connection4, storeMode, StorePolicy.DEFAULT, wrapper);
    }
    
    /**
     * Built inside out: a protocol handler over a transport handler, then the optional storing,
     * OAuth, caller-supplied and debug layers, each wrapping everything added before it. OAuth is
     * added when the UseOAuth setting is non-empty, and storing only when storeMode is the ALL
     * instance itself.
     */
    public static RequestHandler createChainWithMode(final Connection2 connection4, final StoreMode storeMode, final StorePolicy storePolicy, final RequestHandler wrapper) throws Exception {
        final boolean useOAuth = !StringUtils.isNullOrEmpty(Settings.current.get(ConfigKeys.UseOAuth));
        final boolean storeAll = storeMode == StoreMode.ALL;
        RequestHandler handler = new ProtocolHandler(connection4, new TransportHandler(connection4, null));
        if (storeAll) {
            handler = new StoringHandler(connection4, handler, storePolicy);
        }
        if (useOAuth) {
            handler = new OAuthHandler(connection4, handler);
        }
        if (wrapper != null) {
            // The wrapper's class must offer a (Connection2, RequestHandler) constructor.
            handler = (RequestHandler)wrapper.getClass().getConstructor(Connection2.class, RequestHandler.class).newInstance(connection4, handler);
        }
        if (MetaDataUtils.debugEnabled) {
            handler = new TableListProvider(connection4, handler);
        }
        return handler;
    }
    
    public static ChoiceRecord[] queryRows(final String query, final Connection2 connection2) throws ServiceException {
        return executeQuery(SqlParser.parse(query), connection2);
    }
    
    public static ChoiceRecord[] executeQuery(final QueryObject query, final Connection2 connection2) throws ServiceException {
        try {
            // Runs with an empty ParamList. Every column of every row is turned into a string, and
            // a null becomes the empty string.
            final RowSet rows = connection2.getHandler().execute(new QueryRequest(connection2, new ErrorListener(query, 1)), new ParamList(), 0);
            try {
                final ArrayList list = new ArrayList();
                while (rows.next()) {
                    final ChoiceRecord record = RowFactory.create();
                    for (final ColumnInfo columnInfo : rows.getColumns()) {
                        // Values are read by each column's getPosition value, not by loop order.
                        final Object value = rows.getObject(columnInfo.getPosition());
                        record.setValue(columnInfo.getName(), (value == null) ? "" : value.toString());
                    }
                    list.add(record);
                }
                return (ChoiceRecord[])list.toArray(new ChoiceRecord[0]);
            }
            finally {
                // The row set is closed even when reading fails; any exception is then wrapped
                // through ErrorFactory2.wrap.
                rows.close();
            }
        }
        catch (Exception ex) {
            throw ErrorFactory2.wrap((Throwable)ex);
        }
    }
    
    public static void closeIterator(final Connection2 connection2) throws ServiceException {
        try {
            RequestHandler handler;
            // Walks the getNext chain to the first OAuthHandler; if the chain has none, nothing is
            // reset.
            for (handler = connection2.getHandler(); handler != null && !(handler instanceof OAuthHandler); handler = handler.getNext()) {}
            if (handler != null) {
                ((OAuthHandler)handler).reset();
            }
        }
        catch (Exception ex) {
            throw ErrorFactory2.wrap((Throwable)ex);
        }
    }
    
    public static HashMap[] buildRowMaps(final QueryObject queryObject, final String keyColumn, final String keyValue) {
        final HashMap hashMap = new HashMap();
        // Keys are lowercased column names. A value whose result type is NULL is stored as null,
        // and any other value as its default value with "" as the fallback.
        for (final ColumnReference columnReference : queryObject.getStatement().getColumns()) {
            final String lowerCase = columnReference.getName().toLowerCase();
            if (columnReference.getValue().evaluateResult().getType() == ValueType.NULL) {
                hashMap.put(lowerCase, null);
            }
            else {
                hashMap.put(lowerCase, columnReference.getValue().evaluateResult().getDefaultValue(""));
            }
        }
        // For an update, the key column is added last, so it overrides a same-named column taken
        // from the statement.
        if (queryObject.getStatement() instanceof UpdateStatement) {
            hashMap.put(keyColumn.toLowerCase(), keyValue);
        }
        return new HashMap[] { hashMap };
    }
    
    public static HashMap[] readRowMaps(final ResultReader reader, final ResultLayout layout) throws ServiceException {
        final int rowCount = reader.getRowCount();
        final HashMap[] array = new HashMap[rowCount];
        final ColumnInfo[] columns = layout.columns;
        final String[] columnNames = layout.columnNames;
        // Reads exactly getRowCount rows. Each name in columnNames is looked up in the reader, but
        // the map key is the lowercased name of the ColumnInfo at the same position, so columns
        // must be at least as long as columnNames. Columns without a value are left out of that
        // row's map.
        for (int i = 0; i < rowCount; ++i) {
            reader.next();
            array[i] = new HashMap();
            int n = 0;
            for (final String columnName : columnNames) {
                final int index = reader.indexOf(columnName);
                final String name = columns[n].getName();
                if (reader.hasValue(index)) {
                    array[i].put(name.toLowerCase(), StringUtils.toStringOrDefault(reader.getValue(index), null));
                }
                ++n;
            }
        }
        return array;
    }
    
    public static String resolveDateFormat(final String dateFormat, final String dateTimeFormat, final String value) {
        if (StringUtils.isNullOrEmpty(value)) {
            return value;
        }
        // Only values containing a space, dot, slash, colon or dash are parsed; anything else is
        // returned as given.
        if (value.contains(" ") || value.contains(".") || value.contains("/") || value.contains(":") || value.contains("-")) {
            try {
                final DateFormatter formatter = DateFormatter.parse(value, false);
                // A value without a time part uses the date format, anything else the date-time format.
                if ((formatter.getHour() != 0 || formatter.getMinute() != 0 || formatter.getSecond() != 0 || formatter.getMillisecond() != 0) || StringUtils.isNullOrEmpty(dateFormat)) {
                    if (!StringUtils.isNullOrEmpty(dateTimeFormat)) {
                        return formatter.format(dateTimeFormat);
                    }
                }
                else {
                    return formatter.format(dateFormat);
                }
            }
            catch (Exception ex) {}
        }
        return value;
    }
    
    public static String resolveDateValue(final ChoiceRecord choiceRecord, final String value) throws ServiceException {
        return resolveDateFormat(choiceRecord.getValue("DateStringFormat"), choiceRecord.getValue("DateTimeStringFormat"), value);
    }
    
    public static Object newInstanceOf(final Class clazz) throws ServiceException {
        try {
            // Needs a public no-argument constructor; any reflection failure is wrapped.
            return clazz.getConstructor((Class<?>[])new Class[0]).newInstance(new Object[0]);
        }
        catch (Exception ex) {
            throw ErrorFactory2.wrap((Throwable)ex);
        }
    }
    
    public static boolean containsInstanceOf(final Object[] array, final Class clazz) {
        for (int i = 0; i < array.length; ++i) {
            // Matches the exact class only, so subclasses do not count. Elements must be non-null.
            if (array[i].getClass().equals(clazz)) {
                return true;
            }
        }
        return false;
    }
    
    public static void fetchPage(final DataConnection context, final ChoiceRecord choiceRecord, final AuthConfigurer authConfigurer) throws ServiceException {
        final Session stateStoreOf = getStateStoreOf(context);
        if (stateStoreOf.get("ITERATOR") != null) {
            advancePages(context, choiceRecord);
        }
        else {
            final Cursor resultSet = context.getResultSet(authConfigurer, choiceRecord);
            // The buffer holds five pages, so with the default PageSize of 1000 it is 5000.
            resultSet.setBufferSize(StringUtils.toInt(choiceRecord.getValue("PageSize"), 1000) * 5);
            stateStoreOf.put("ITERATOR", new IteratorHolder(resultSet));
            advancePages(context, choiceRecord);
        }
    }
    
    public static boolean hasIterator(final DataConnection context) throws ServiceException {
        return getStateStoreOf(context).get("ITERATOR") != null;
    }
    
    private static void advancePages(final DataConnection context, final ChoiceRecord choiceRecord) throws ServiceException {
        final IteratorHolder holder = (IteratorHolder)getStateStoreOf(context).get("ITERATOR");
        // PageSize is parsed again on each pass and defaults to 1000, so one call writes at most
        // one page or whatever remains.
        for (int n = 0; holder.iterator.hasNext() && n < StringUtils.toInt(choiceRecord.getValue("PageSize"), 1000); ++n) {
            holder.iterator.writeNext(context);
        }
    }
    
    static {
        MetaDataUtils.debugEnabled = false;
    }
    
    /**
     * Mutable wrapper kept in the session so a stored value can be replaced in place. clear sets
     * the value to null but leaves the holder in the session.
     */
    public static class ValueHolder implements Clearable
    {
        public Object value;
        
        public ValueHolder() {
        }
        
        public ValueHolder(final Object value) {
            this.value = value;
        }
        
        @Override
        public void clear() throws Exception {
            this.value = null;
        }
    }
}
