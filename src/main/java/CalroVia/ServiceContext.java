package CalroVia;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The context an operation runs with (the DataConnection of a script's rsb:call or rsb:push):
 * - the input item: getInput, getInputValue(name) (first value), getInputValueAt(name, i),
 *   getRowCount(name) (number of values);
 * - the output row: getOutput, setOutputValue (set a value), appendOutputValue (append a value),
 *   setOutputValueAt (set the value at an index), clearOutputValues(prefix) (remove prefix:* attributes),
 *   setOutputItem(item) (the script's item becomes the output row); commit() pushes a copy of
 *   the output row (to the rsb:call body, the rsb:push, or the operation that ran this one)
 *   and empties it;
 * - the script's properties (getProperty/setProperty: "connection", "query", "logger", ...)
 *   and items (getValue(name), else the property of that name, such as the "file.service";
 *   clearItem(name) empties one); getConnection() is the script;
 * - newRecord(): a new empty record each time; getDefaultItem(): the script's
 *   default item;
 * - running another operation with params as its input item (null: this input item):
 *   executeQuery* / setOptions* (the operation named by a path "name?a=b&..." whose query
 *   adds inputs) / insertRow* (the same, with a row as the input item): each row the
 *   operation pushes is pushed by this context; with a RecordHandler it becomes this
 *   context's output row and the handler gets it instead (the handler commits it or not);
 *   a filter keeps only rows whose values equal the filter's values; an order sorts the rows
 *   by the order's names (value "desc": descending) before they are handed on.
 *   executeUpdate/executeBatch/getRows* return the rows instead; getResultSet/getColumnInfo
 *   return them as a Cursor.
 */
public class ServiceContext implements DataConnection {

  private final Connection3 script;
  private final ChoiceRecord input;
  private final RecordHandler rows;
  private ChoiceRecord output = new MapRecord();

  public ServiceContext(Connection3 script, ChoiceRecord input, RecordHandler rows) {
    this.script = script;
    this.input = input;
    this.rows = rows;
  }

  /// The context of a request's script: its input item is "_input", its rows are pushed by the
  /// script.
  ///
  public ServiceContext(Connection3 script) {
    this(script, script.getParamMap(Connection3.INPUT_ITEM), script::push);
  }

  /// The context of an operation that ExecutableOperation runs: input is its input item, output
  /// the script's item its output row is (the result item); builtins (e.g. "_path") are set in
  /// the script already. Each row it commits goes on to source.executeNext.
  ///
  public ServiceContext(final Connection3 script, ParamWrapper input, ParamWrapper output, ParamWrapper builtins, final ScriptSource source) {
    this.script = script;
    this.input = input;
    this.output = output;
    this.rows = row -> {
      ParamMap item = new ParamMap();
      item.copyFrom(row);
      source.executeNext(script, item);
    };
  }

  /// The script this context's operation runs in.
  ///
  public Connection3 getConnection() {
    return script;
  }

  @Override
  public ChoiceRecord getInput() {
    return input;
  }

  @Override
  public ChoiceRecord getOutput() {
    return output;
  }

  @Override
  public ChoiceRecord getDefaultItem() {
    return script.getDefaultItem();
  }

  @Override
  public ChoiceRecord newRecord() {
    return new MapRecord();
  }

  @Override
  public int getRowCount(String name) throws ServiceException {
    return input.countValues(name);
  }

  @Override
  public String getInputValue(String name) throws ServiceException {
    return input.getValue(name);
  }

  @Override
  public String getInputValueAt(String name, int index) throws ServiceException {
    return input.getValueAt(name, index);
  }

  @Override
  public void setOutputValue(String name, String value) throws ServiceException {
    output.setValue(name, value);
  }

  @Override
  public void appendOutputValue(String name, String value) throws ServiceException {
    output.appendValue(name, value);
  }

  @Override
  public void setOutputValueAt(String name, String value, int index) throws ServiceException {
    output.setValueAt(name, value, index);
  }

  @Override
  public void clearOutputValues(String prefix) throws ServiceException {
    for (String name : output.listNames(prefix + ":")) {
      output.clearValues(name);
    }
  }

  @Override
  public void setOutputItem(String itemName) throws ServiceException {
    output = script.getParamMap(itemName);
  }

  @Override
  public void commit() throws ServiceException {
    MapRecord row = new MapRecord();
    row.copyFrom(output);
    output.copyFrom(null);
    rows.handle(row);
  }

  /** The path of a file: a relative one is taken in the folder of the "file.service", when there is one. */
  @Override
  public String resolvePath(String path) throws ServiceException {
    Object files = getValue("file.service");
    return new File(files instanceof ConnectionFileSystem ? ((ConnectionFileSystem) files).resolve(path) : path).getAbsolutePath();
  }

  @Override
  public Object getValue(String itemName) {
    Object item = script.findItem(itemName);
    return item != null ? item : script.getProperties().get(itemName);
  }

  @Override
  public void clearItem(String itemName) throws ServiceException {
    script.setItem(itemName, new MapRecord());
  }

  @Override
  public Object getProperty(String name) throws ServiceException {
    return script.getProperties().get(name);
  }

  @Override
  public void setProperty(String name, Object value) throws ServiceException {
    if (value == null) script.getProperties().remove(name);
    else script.getProperties().put(name, value);
  }

  // running other operations

  @Override
  public void executeQuery(AuthConfigurer op) throws ServiceException {
    run(op, null, null, null, null);
  }

  @Override
  public void executeQueryWithParams(AuthConfigurer op, ChoiceRecord params) throws ServiceException {
    run(op, params, null, null, null);
  }

  @Override
  public void executeQueryWithFlags(AuthConfigurer op, ChoiceRecord params, RecordHandler handler) throws ServiceException {
    run(op, params, handler, null, null);
  }

  @Override
  public void executeQueryWithFilter(AuthConfigurer op, ChoiceRecord params, RecordHandler handler, ChoiceRecord filter) throws ServiceException {
    run(op, params, handler, filter, null);
  }

  @Override
  public void setOptions(String path, ChoiceRecord params) throws ServiceException {
    run(path, params, null, null, null);
  }

  @Override
  public void setOptionsWithFlags(String path, ChoiceRecord params, RecordHandler handler) throws ServiceException {
    run(path, params, handler, null, null);
  }

  @Override
  public void setOptionsWithFilter(String path, ChoiceRecord params, RecordHandler handler, ChoiceRecord filter) throws ServiceException {
    run(path, params, handler, filter, null);
  }

  @Override
  public void setOptionsWithFilterAndOrder(String path, ChoiceRecord params, RecordHandler handler, ChoiceRecord filter, ChoiceRecord order) throws ServiceException {
    run(path, params, handler, filter, order);
  }

  @Override
  public void insertRow(String path, ChoiceRecord row) throws ServiceException {
    run(path, row, null, null, null);
  }

  @Override
  public void insertRowWithFlags(String path, ChoiceRecord row, RecordHandler handler) throws ServiceException {
    run(path, row, handler, null, null);
  }

  @Override
  public void insertRowWithFilter(String path, ChoiceRecord row, RecordHandler handler, ChoiceRecord filter) throws ServiceException {
    run(path, row, handler, filter, null);
  }

  @Override
  public void insertRowWithFilterAndOrder(String path, ChoiceRecord row, RecordHandler handler, ChoiceRecord filter, ChoiceRecord order) throws ServiceException {
    run(path, row, handler, filter, order);
  }

  @Override
  public ChoiceRecord[] executeUpdate(AuthConfigurer op, ChoiceRecord params) throws ServiceException {
    return executeBatch(op, params, null);
  }

  @Override
  public ChoiceRecord[] executeBatch(AuthConfigurer op, ChoiceRecord params, ChoiceRecord filter) throws ServiceException {
    return collect(op, params, filter).toArray(new ChoiceRecord[0]);
  }

  @Override
  public ChoiceRecord[] getRows(String path, ChoiceRecord params) throws ServiceException {
    return getRowsRange(path, params, null);
  }

  @Override
  public ChoiceRecord[] getRowsRange(String path, ChoiceRecord params, ChoiceRecord filter) throws ServiceException {
    return collect(path, params, filter).toArray(new ChoiceRecord[0]);
  }

  @Override
  public Cursor getResultSet(AuthConfigurer op, ChoiceRecord params) throws ServiceException {
    return new Rows(collect(op, params, null));
  }

  @Override
  public Cursor getColumnInfo(String path, ChoiceRecord params) throws ServiceException {
    return new Rows(collect(path, params, null));
  }

  /**
   * The rows an operation pushed, handed out one at a time as the output row of a context.
   * (The operation has run, so all its rows are here: the buffer size changes nothing.)
   */
  private static class Rows implements Cursor {

    private final List<ChoiceRecord> rows;
    private int next = 0;

    Rows(List<ChoiceRecord> rows) {
      this.rows = rows;
    }

    @Override
    public void setBufferSize(int size) {
    }

    @Override
    public boolean hasNext() {
      return next < rows.size();
    }

    @Override
    public void writeNext(DataConnection context) throws ServiceException {
      context.getOutput().copyFrom(rows.get(next++));
      context.commit();
    }
  }

  /// The operation named by the path (without its query).
  ///
  private AuthConfigurer operation(String path) throws ServiceException {
    return script.findOperation(ResourceUtils.parsePath(path, new MapRecord()));
  }

  /// A copy of params (or of this input item when null) with the inputs of the path's query.
  ///
  private ChoiceRecord withQuery(String path, ChoiceRecord params) throws ServiceException {
    MapRecord in = new MapRecord();
    in.copyFrom(paramsOrInput(params));
    ResourceUtils.parsePath(path, in);
    return in;
  }

  /// params, or this input item when null.
  ///
  private ChoiceRecord paramsOrInput(ChoiceRecord params) {
    return params == null ? input : params;
  }

  private void run(String path, ChoiceRecord params, RecordHandler handler, ChoiceRecord filter, ChoiceRecord order) throws ServiceException {
    ChoiceRecord in = withQuery(path, params);
    run(operation(path), in, handler, filter, order);
  }

  private void run(AuthConfigurer op, ChoiceRecord params, final RecordHandler handler, final ChoiceRecord filter, ChoiceRecord order) throws ServiceException {
    final RecordHandler deliver = new RecordHandler() {
      @Override
      public void handle(ChoiceRecord row) throws ServiceException {
        if (handler == null) {
          rows.handle(row);
        } else {
          output.copyFrom(row);
          handler.handle(output);
        }
      }
    };
    if (order == null) {
      runFiltered(op, params, filter, deliver);
    } else {
      List<ChoiceRecord> sorted = collect(op, params, filter);
      sort(sorted, order);
      for (ChoiceRecord row : sorted) {
        deliver.handle(row);
      }
    }
    // a row the handler did not commit is not left in the output row
    if (handler != null) {
      output.copyFrom(null);
    }
  }

  private List<ChoiceRecord> collect(String path, ChoiceRecord params, ChoiceRecord filter) throws ServiceException {
    ChoiceRecord in = withQuery(path, params);
    return collect(operation(path), in, filter);
  }

  private List<ChoiceRecord> collect(AuthConfigurer op, ChoiceRecord params, ChoiceRecord filter) throws ServiceException {
    final List<ChoiceRecord> res = new ArrayList<ChoiceRecord>();
    runFiltered(op, params, filter, new RecordHandler() {
      @Override
      public void handle(ChoiceRecord row) throws ServiceException {
        res.add(row);
      }
    });
    return res;
  }

  /// Runs the operation with params (or this input item when null) as its input item; each
  /// row it pushes that passes the filter goes to the handler.
  ///
  private void runFiltered(AuthConfigurer op, ChoiceRecord params, final ChoiceRecord filter, final RecordHandler handler) throws ServiceException {
    op.execute(new ServiceContext(script, paramsOrInput(params), new RecordHandler() {
      @Override
      public void handle(ChoiceRecord row) throws ServiceException {
        if (passes(row, filter)) handler.handle(row);
      }
    }));
  }

  private static boolean passes(ChoiceRecord row, ChoiceRecord filter) {
    if (filter == null) return true;
    for (String name : filter.getNames()) {
      String want = filter.getValue(name);
      if (want == null ? row.getValue(name) != null : !want.equals(row.getValue(name))) return false;
    }
    return true;
  }

  private static void sort(List<ChoiceRecord> list, final ChoiceRecord order) {
    Collections.sort(list, (a, b) -> {
      for (String name : order.getNames()) {
        String x = a.getValue(name);
        String y = b.getValue(name);
        int c = x == null ? (y == null ? 0 : -1) : (y == null ? 1 : x.compareTo(y));
        if (c != 0) return "desc".equalsIgnoreCase(order.getValue(name)) ? -c : c;
      }
      return 0;
    });
  }
}
