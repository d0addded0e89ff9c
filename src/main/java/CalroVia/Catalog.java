package CalroVia;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The catalog of a database the remoting daemon serves: the queries on its system tables
 * (MetaTableBase: INFORMATION_SCHEMA's, mysql's) are answered from their rows; any other statement
 * goes to the driver's connection.
 */
class Catalog {
  private final Connection connection;
  private final Map<String, MetaTableBase> tables = new LinkedHashMap<String, MetaTableBase>();

  public Catalog(Connection connection) {
    this.connection = connection;
  }

  public Catalog addTable(String name, MetaTableBase table) {
    tables.put(name.toUpperCase(), table);
    return this;
  }

  public CommandResult execute(QueryObject query) throws Exception {
    MetaTableBase table = query.getStatement() instanceof SelectStatement ? tables.get(query.getStatement().getSource().toUpperCase()) : null;
    if (table != null) {
      return new CommandResult(new ResultSetWrapper(select((SelectStatement) query.getStatement(), table.buildRows())), -1);
    }
    if (connection == null) {
      throw ErrorFactory2.create(new ErrorInfo(MessageFormatter.format(Messages.QUERY_UNSUPPORTED, query.getText())));
    }
    Statement statement = connection.createStatement();
    try {
      if (statement.execute(query.getText())) {
        ResultSetWrapper rows = new ResultSetWrapper(statement.getResultSet());
        rows.setResources(statement, null);
        return new CommandResult(rows, -1);
      }
      int count = statement.getUpdateCount();
      statement.close();
      return new CommandResult(null, count);
    } catch (Exception e) {
      statement.close();
      throw e;
    }
  }

  /**
   * CALL name(arguments): the procedure through StoredProcedureCall, on the driver's prepareCall;
   * the arguments are SQL literals, or ? (with no value: the text protocol binds none).
   */
  public CommandResult call(String name, String arguments) throws Exception {
    ColumnList<Literal> literals = new ColumnList<Literal>();
    for (String argument : arguments.trim().isEmpty() ? new String[0] : arguments.split(",(?=(?:[^']*'[^']*')*[^']*$)")) {
      String text = argument.trim();
      literals.add("?".equals(text) ? Literal.parameter() : "NULL".equalsIgnoreCase(text) ? Literal.nullLiteral()
          : new Literal(text.startsWith("'") ? new ColumnType(ValueType.STRING, text.substring(1, text.length() - 1).replace("''", "'"))
          : new ColumnType(ValueType.NUMBER, text)));
    }
    // the procedure's parameters; the columns of its result are not among them
    java.util.List<ParameterInfo> parameters = new ArrayList<ParameterInfo>();
    for (ParameterInfo parameter : new DriverMetadata(connection.getMetaData()).getProcedureColumns(null, null, name)) {
      if (parameter.getColumnType() != java.sql.DatabaseMetaData.procedureColumnResult) {
        parameters.add(parameter);
      }
    }
    StoredProcedureCall call = new StoredProcedureCall(connection.prepareCall("{call " + name + "(" + arguments + ")}"), null);
    call.bindParameters(literals, parameters.toArray(new ParameterInfo[0]));
    ParamList bound = new ParamList();
    bound.addAll(java.util.Arrays.asList(call.getBoundParameters()));
    call.execute(bound);
    RowSet rows = call.getResult();
    if (rows == null) {
      call.close();
    }
    return new CommandResult(rows, rows == null ? 0 : -1);
  }

  /** The SELECT on a system table's rows: its WHERE, ORDER BY and LIMIT, then its columns. */
  private static JdbcResultSet select(SelectStatement select, RowSet rowSet) throws Exception {
    ColumnInfo[] columns = rowSet.getColumns();
    List<ChoiceRecord> rows = new ArrayList<ChoiceRecord>();
    while (rowSet.next()) {
      MapRecord row = new MapRecord();
      for (int i = 0; i < columns.length; i++) {
        Object value = rowSet.getObject(i);
        row.setValue(columns[i].getName(), value == null ? null : String.valueOf(value));
      }
      rows.add(row);
    }
    rowSet.close();
    rows = JdbcStatement.orderAndLimit(select, JdbcStatement.matching(rows, select.getWhereClause()));
    List<String> names = new ArrayList<String>();
    List<String> labels = new ArrayList<String>();
    for (ColumnReference column : select.getColumns()) {
      if ("*".equals(column.getName())) {
        for (ColumnInfo info : columns) {
          names.add(info.getName());
          labels.add(info.getName());
        }
      } else {
        names.add(column.getName());
        labels.add(column.getAlias() != null ? column.getAlias() : column.getName());
      }
    }
    return new JdbcResultSet(names.toArray(new String[0]), labels.toArray(new String[0]), rows);
  }
}
