/*
 * Runs each row read from a pod cursor as one REST request inside batched JSON posts, then turns
 * the batch responses back into per-row result records. execute opens the rows, sets up the repeat
 * columns and the result parser, and rewrites the request record for the batch endpoint.
 * processPods then fills one JsonBuilder slot per row and posts the batch each time it fills or
 * the rows end. During each post, handle stores a result in resultsByRow keyed by the 1-based row
 * number, and extraFields holds each row's read-only column values until a result takes them.
 * flushResults writes the sorted results back through podFactory and empties the table.
 */
package CalroVia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public abstract class BatchProcessor extends AbstractTableSource implements AuthConfigurer, RecordHandler {

    public static final String UNSERVICED_REQUESTS_ID = "_unservicedRequestsId";
    public static final String REPEAT_PATH = "_repeatPath";

    /**
     * Source of the input rows; also receives the results.
     */
    protected PodFactory podFactory;

    /**
     * The HTTP method of the batched requests.
     */
    private String method;

    /**
     * The Repeat element column structure.
     */
    protected ColumnInfo[] repeatColumns;

    /**
     * Results keyed by 1-based row number; they build up across batches until flushResults writes
     * and clears them, so a later result for the same row replaces an earlier one.
     */
    protected Hashtable<Integer, ChoiceRecord> resultsByRow = new Hashtable<Integer, ChoiceRecord>();

    /**
     * Read-only column values captured per row, keyed by the same 1-based number sent as the
     * request id; an entry is removed when a result takes it, so entries left after a batch mark
     * rows that got no result.
     */
    protected HashMap<Integer, HashMap<String, String>> extraFields = new HashMap<Integer, HashMap<String, String>>();

    private ResultHandler resultHandler;

    /**
     * Count of rows read so far; after the increment in processPods it equals the current row's
     * 1-based number.
     */
    protected int rowIndex;

    /**
     * sys_id value of the row being built, set by addRowBody and read by addRequestHeaders for the
     * request URL.
     */
    private String sysId;

    private int batchSize;

    /**
     * The columns of the table.
     */
    protected java.util.List<ColumnInfo> columnSource;

    @Override
    public String getName() {
        return "";
    }

    @Override
    public void execute(DataConnection t) throws ServiceException {
        RowCursor pod = openPod();


        batchSize = connection.getInt("BatchSize", 500);

        // A zero or negative BatchSize puts all rows in one batch, e.g. BatchSize 0 over 1200 rows
        // gives batchSize 1200; with no rows it becomes 0, but the loop body never runs, so no
        // modulo by zero happens.
        batchSize = batchSize <= 0 ? pod.getRowCount() : batchSize;

        columnSource = ConnectionHelper.getQueryStats(serviceConnection, query.getStatement().getSource()).getColumns();
        method = getHttpMethod();
        // Must run before configureResultHandler, which builds its result map from repeatColumns;
        // captureExtraFields in processPods also reads them.
        collectRepeatColumns();
        configureResultHandler();
        configureRepeat();
        processPods(pod);
        flushResults();

    }

    /**
     * Uses two repeat paths so handle sees both serviced and unserviced entries, collects the
     * unserviced id array under UNSERVICED_REQUESTS_ID, and derives the URL from BaseUrl by
     * replacing "/table/" with "/batch".
     */
    private void configureRepeat() throws ServiceException {
        record.setValue("RepeatElementName", REPEAT_PATH);
        record.setValue("requesttype", "post");
        record.setValueAt("repeatelementxpath", "/json/serviced_requests", 0);
        record.setValueAt("repeatelementxpath", "/json/unserviced_requests", 1);
        record.setValueAt("arraypath", "/json/unserviced_requests", 0);
        record.setValueAt("arrayname", UNSERVICED_REQUESTS_ID, 0);
        record.setValue("url", StringUtils.replace(record.getValue("BaseUrl"), "/table/", "/batch"));
    }

    /**
     * For success bodies, maps each read-only column's internal name under /json/result to its
     * column name; for error bodies, maps the error message and detail paths to ErrorMessage and
     * ErrorDescription.
     */
    private void configureResultHandler() throws ServiceException {
        resultHandler = new ResultHandler(serviceConnection);
        if (repeatColumns != null) {
            Hashtable map = new Hashtable();
            for (ColumnInfo i : repeatColumns) {
                map.put("/json/result/" + i.getAttribute("other:internalname"), i.getName());
            }
            resultHandler.setResultMap(map);
        }

        Hashtable errorMap = new Hashtable();
        errorMap.put("/json/error/message", "ErrorMessage");
        errorMap.put("/json/error/detail", "ErrorDescription");
        resultHandler.setErrorMap(errorMap);
    }

    private void processPods(RowCursor rows) throws ServiceException {
        JsonBuilder json = new JsonBuilder();
        rowIndex = 0;
        while (rows.next()) {
            // addRowBody must run before addRequestHeaders because it sets the sysId used in the
            // URL; the slot is the row's position within the current batch.
            addRowBody(rows, json, rowIndex % batchSize);
            addRequestHeaders(json, rowIndex % batchSize);
            rowIndex++;
            // Runs after the increment, so the captured values are keyed by the same 1-based
            // number sent as the request id.
            captureExtraFields(rows);

            // Posts only when the batch is full or the last row has been read; with batchSize 500
            // and 1200 rows, posts follow rows 500, 1000 and 1200.
            if ((rowIndex % batchSize) != 0 && rowIndex != rows.getRowCount())
                continue;

            int batchCount = batchCount();

            try {
                setBatchId(json, batchCount);
                sendBatch(json);
                // Rows still in extraFields after the responses are handled got no result, so they
                // are marked as not processed.
                failUnprocessed();
            }
            catch (ServiceException e) {
                // Every row still awaiting a result gets the batch failure, the results so far are
                // written out, and the exception is rethrown, so no later batch is sent.
                failBatch(batchCount, e);
                flushResults();
                throw e;
            }
            finally {
                // Empties the builder so the next batch starts from slot 0 with no leftover
                // requests.
                json.clear();
            }
        }
    }

    private void sendBatch(JsonBuilder json) throws ServiceException {
        record.setValue("postdata", json.toString());
        // Passes this as the record handler, so the response records are delivered to handle.
        serviceConnection.executeQueryWithFlags(new ServiceRequest(serviceConnection), record, this);
    }

    protected void flushResults() throws ServiceException {
    	Vector records = new Vector();
    	// Iterates sorted keys so records are written in ascending row order.
    	for (Integer rowNum : sortedKeys()) {
    		records.add(resultsByRow.get(rowNum));
    	}
    	this.podFactory.writeResults(this.repeatColumns, records);
    	// Empty the result set
    	this.resultsByRow.clear();
    }

    private void failBatch(int batchCount, ServiceException exc) throws ServiceException {
        // E.g. batch 3 gives "The 3rd batch request failed." as ErrorMessage; the exception text
        // goes to ErrorDescription and its status code to ErrorStatusCode for each row still in
        // extraFields.
        String msg = "The " + ordinalSuffix(batchCount) + " batch request failed.";
        String errorMessage = StringUtils.getMessage(exc);
        String errorStatusCode = ErrorFactory2.getStatusCode(exc);
        Enumeration<Integer> enumeration = StringUtils.keys(extraFields);
        while (enumeration.hasMoreElements()) {
            Integer next = enumeration.nextElement();
            ChoiceRecord result = buildResult(next, msg, errorMessage, errorStatusCode);
            resultsByRow.put(next, result);
        }
    }

    private void failUnprocessed() throws ServiceException {
        Enumeration<Integer> enumeration = StringUtils.keys(extraFields);
        while (enumeration.hasMoreElements()) {
            Integer next = enumeration.nextElement();
            ChoiceRecord result = buildResult(next, "The " + ordinalSuffix(next) + " row was not processed.", null, null);
            resultsByRow.put(next, result);
        }
    }

    /**
     * Looks up the pod factory in the connection's "PodFactory" property, compiles the subclass's
     * source statement into a query and opens a cursor on it; any failure is wrapped through
     * ErrorFactory2.
     */
    protected RowCursor openPod() throws ServiceException {
        SelectStatement source = getSource();
        this.podFactory = (PodFactory) serviceConnection.getProperty("PodFactory");
        RowCursor pod;
        try {
            pod = this.podFactory.open(QueryCompiler.compile(source.getSource()).build());
        }
        catch (Exception e) {
            throw ErrorFactory2.wrap(e);
        }
        return pod;
    }

    /**
     * Puts a column in the body only when it has a non-empty value, is not read-only and is not
     * sys_id, naming it by its internal name when one is set. The sys_id value is kept aside for
     * the URL.
     */
    private void addRowBody(RowCursor rows, JsonBuilder json, int rowIndex) throws ServiceException {
        ColumnMapping columnMapping = new ColumnMapping(rows, this.query, serviceConnection);
        JsonBuilder restBody = new JsonBuilder();
        // Reset for each row so a row without sys_id does not carry the previous row's value.
        sysId = null;
        for (int i = 0; i < columnMapping.columns.length; i++) {
            ColumnInfo column = columnMapping.columns[i];

            int columnOrdinal = rows.indexOf(columnMapping.indices[i]);
            if (columnOrdinal >= 0 && rows.hasValue(columnOrdinal)) {
                String value = rows.getString(columnOrdinal);
                String columnName = StringUtils.isNullOrEmpty(column.getAttribute("other:internalname")) ? column.getName() : column
                                .getAttribute("other:internalname");

                if (!column.isReadOnly() && !StringUtils.isNullOrEmpty(value) && !StringUtils.equalsIgnoreCase(columnName, "sys_id")) {
                    AbstractTableSource.ColumnSpec fe = buildColumn(column, value);
                    restBody.put("/json/" + fe.name, fe.value, fe.type);
                    
                }
                else if (StringUtils.equalsIgnoreCase(columnName, "sys_id")) {
                    sysId = value;
                }
            }

        }

        // The row body is serialized and escaped because it travels as a string field of the batch
        // request.
        String body = StringUtils.escapeJson(restBody.toString());
        json.put("/json/rest_requests[" + rowIndex + "]/body", body, AggregateType.STRING);
    }

    private void setBatchId(JsonBuilder json, int batchCount) throws ServiceException {
        json.put("/json/batch_request_id", StringUtils.intToString(batchCount), AggregateType.STRING);
    }

    /**
     * The parameter rowIndex is the slot in the batch and shadows the field, while the request id
     * uses the field; e.g. with batchSize 500, the third row of the second batch goes to slot 2
     * with id "503".
     */
    private void addRequestHeaders(JsonBuilder json, int rowIndex) throws ServiceException {
        json.put("/json/rest_requests[" + rowIndex + "]/method", StringUtils.upperCase(method), AggregateType.STRING);
        // For any query type other than insert, the URL ends with "/" plus the current sys_id.
        json.put("/json/rest_requests[" + rowIndex + "]/url", "/api/now/v1/table/" + resolveName(query.getStatement().getSource(), false).toLowerCase()
                        + (query.getType() != QueryType.INSERT ? "/" + sysId : ""), AggregateType.STRING);
        json.put("/json/rest_requests[" + rowIndex + "]/exclude_response_headers", "true", AggregateType.BOOLEAN);

        json.put("/json/rest_requests[" + rowIndex + "]/id", StringUtils.intToString(this.rowIndex + 1), AggregateType.STRING);

        // Headers
        json.put("/json/rest_requests[" + rowIndex + "]/headers[0]/name", "Content-Type", AggregateType.STRING);
        json.put("/json/rest_requests[" + rowIndex + "]/headers[0]/value", "application/json", AggregateType.STRING);

        json.put("/json/rest_requests[" + rowIndex + "]/headers[1]/name", "Accept", AggregateType.STRING);
        json.put("/json/rest_requests[" + rowIndex + "]/headers[1]/value", "application/json", AggregateType.STRING);

    }

    protected abstract SelectStatement getSource();

    protected abstract String getHttpMethod();

    @Override
    public void handle(ChoiceRecord rec) throws ServiceException {
        // A serviced entry counts as success only with an empty error_message and a status below
        // 400; any other serviced entry is an error, and records from the other repeat path are
        // read as the unserviced id list.
        if (StringUtils.equalsIgnoreCase("serviced_requests", rec.getValue(REPEAT_PATH)))
            if (!(StringUtils.isNullOrEmpty(rec.getValue("error_message")) && StringUtils.toInt(rec.getValue("status_code")) < 400))
                handleError(rec);
            else
                handleSuccess(rec);
        else
            // What's left
            handleFailedRows(rec);
    }

    /**
     * The id is the 1-based row number sent in the request. A non-empty body is parsed through the
     * result map, copied into the result, and the row's captured values are dropped; an empty body
     * falls back to the values captured from the row.
     */
    private void handleSuccess(ChoiceRecord rec) throws ServiceException {
        int id = StringUtils.toInt(rec.getValue("id"));

        // Extract the body of the response
        String body = StringUtils.unescapeJson(rec.getValue("body"));
        ChoiceRecord result = RowFactory.create();
        result.setValue("Complete", "true");
        if (repeatColumns != null) {
            if (!StringUtils.isNullOrEmpty(body)) {
                resultHandler.writeResponse(body, true);
                ChoiceRecord resultRow = resultHandler.getResult();
                StringUtils.copyFields(resultRow, result, false);
                extraFields.remove(id);
            }
            else {
                applyExtraFields(result, id);
            }
        }

        result.setValue("Success", "true");
        result.setValue("AffectedRows", "1");
        resultsByRow.put(id, result);
    }

    /**
     * An empty error_message means the failure came from a status of 400 or more, so the error is
     * parsed from the response body through the error map; otherwise error_message is used
     * directly.
     */
    private void handleError(ChoiceRecord rec) throws ServiceException {
        int id = StringUtils.toInt(rec.getValue("id"));
        ChoiceRecord result;
        if (StringUtils.isNullOrEmpty(rec.getValue("error_message"))) {
            // No error message: read the error from the response body
            result = buildResult(id, null, null, rec.getValue("status_code"));
            String responseBody = StringUtils.unescapeJson(rec.getValue("body"));
            resultHandler.writeResponse(responseBody, false);
            ChoiceRecord errorRow = resultHandler.getResult();
            StringUtils.copyFields(errorRow, result, false);
        }
        else {
            result = buildResult(id, rec.getValue("error_message"), null, rec.getValue("status_code"));
        }
        resultsByRow.put(id, result);

    }

    /**
     * Each value in the unserviced id array is a 1-based row number; e.g. 22 yields "Failed to
     * process the 22nd row."
     */
    private void handleFailedRows(ChoiceRecord rec) throws ServiceException {
        for (int i = 0; i < rec.countValues(UNSERVICED_REQUESTS_ID); i++) {
            int rowNum = StringUtils.toInt(rec.getValueAt(UNSERVICED_REQUESTS_ID, i));
            String errorText = "Failed to process the " + ordinalSuffix(rowNum) + " row.";
            ChoiceRecord result = buildResult(rowNum, errorText, null, null);
            resultsByRow.put(rowNum, result);
        }
    }

    /**
     * Builds a failed result with Success "False" and zero affected rows, sets only the non-null
     * error fields, and adds the row's captured read-only values.
     */
    private ChoiceRecord buildResult(Integer id, String errorMessage, String errorDescription, String errorStatusCode)
                    throws ServiceException {
        ChoiceRecord result = RowFactory.create();
        result.setValue("Complete", "true");
        result.setValue("Success", "False");
        result.setValue("AffectedRows", "0");
        if (errorMessage != null)
            result.setValue("ErrorMessage", errorMessage);
        if (errorDescription != null)
            result.setValue("ErrorDescription", errorDescription);
        if (errorStatusCode != null)
            result.setValue("ErrorStatusCode", errorStatusCode);
        if (repeatColumns != null) {
            applyExtraFields(result, id);
        }
        return result;
    }

    /**
     * Removing the entry means a row's values are applied at most once and failUnprocessed and
     * failBatch no longer see that row.
     */
    private void applyExtraFields(ChoiceRecord result, int id) throws ServiceException {
        HashMap<String, String> fields = extraFields.get(id);
        if (fields != null) {
            Enumeration keys = StringUtils.keys(fields);
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                result.setValue(key, fields.get(key));
            }
            extraFields.remove(id);
        }
    }

    private void captureExtraFields(RowCursor rows) throws ServiceException {
        if (repeatColumns != null) {
            HashMap<String, String> map = new HashMap<String, String>();
            for (int i = 0; i < repeatColumns.length; i++) {
                String colName = repeatColumns[i].getName();
                map.put(colName, rows.getString(rows.indexOf(colName)));
            }
            extraFields.put(rowIndex, map);
        }
    }

    /**
     * Read-only columns are left out of request bodies; their values come from the response result
     * map or from the captured row values. The array built here is not null but may be empty.
     */
    private void collectRepeatColumns() throws ServiceException {
        ArrayList repeats = new ArrayList();

        for (int i = 0; i < columnSource.size(); i++) {
            ColumnInfo column = columnSource.get(i);
            if (column.isReadOnly())
                repeats.add(column);
        }

        repeatColumns = new ColumnInfo[repeats.size()];
        for (int i = 0; i < repeatColumns.length; i++) {
            repeatColumns[i] = (ColumnInfo)repeats.get(i);
        }
    }

    /**
     * Returns the 1-based number of the batch just completed; with batchSize 500, rowIndex 300
     * gives 1, 500 gives 1, 1000 gives 2 and 1200 gives 3.
     */
    private int batchCount() {
        int counter = rowIndex / batchSize;
        int batchCount = (rowIndex < batchSize || rowIndex % batchSize != 0) ? counter + 1 : counter;
        return batchCount;
    }

    /**
     * Hashtable keys come in no set order, so they are sorted ascending.
     */
    private Integer[] sortedKeys() {
        Enumeration<Integer> enumeration = resultsByRow.keys();
        Integer[] result = new Integer[resultsByRow.size()];
        int index = 0;
        while (enumeration.hasMoreElements()) {
            int key = enumeration.nextElement();
            result[index++] = key;
        }
        if (result.length > 0)
            Arrays.sort(result);

        return result;
    }

    /**
     * Returns the number with its English ordinal suffix, and a tens digit of 1 always takes "th":
     * 1 gives "1st", 12 gives "12th", 22 gives "22nd" and 113 gives "113th".
     */
    private static String ordinalSuffix(int value) {
        String result;
        // 11th to 19th, also in every hundred
        if ((value % 100) / 10 == 1)
            result = "th";
        else {
            switch (value % 10) {
            case 1:
                result = "st";
                break;
            case 2:
                result = "nd";
                break;
            case 3:
                result = "rd";
                break;
            default:
                result = "th";
                break;
            }
        }
        return value + result;
    }

    /**
     * writeResponse picks the result or error column map and root path and parses the body; the
     * parser calls onTableReady with the parsed table, and getResult returns the row from the
     * latest such call.
     */
    static class ResultHandler implements TableListener {

        private ChoiceRecord result;

        private BatchResultParser writer;

        private Hashtable resultMap;

        private Hashtable errorMap;

        public ResultHandler(DataConnection table) throws ServiceException {
            writer = new BatchResultParser(table);
            writer.setStrict(false);
            writer.setListener(this);
        }

        public void writeResponse(String body, boolean success) throws ServiceException {
            if (success) {
                writer.setColumnMap(resultMap);
                writer.parse(body, "/json/result");
            }
            else {
                writer.setColumnMap(errorMap);
                writer.parse(body, "/json/error");
            }

        }

        @Override
        public void onTableReady(ServiceTable source) throws ServiceException {
            result = source.getRow();
        }

        public ChoiceRecord getResult() {
            return result;
        }

        public void setResultMap(Hashtable resultMap) {
            this.resultMap = resultMap;
        }

        public void setErrorMap(Hashtable errorMap) {
            this.errorMap = errorMap;
        }

    }

}
