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
      return new CommandResult(select((SelectStatement) query.getStatement(), table.buildRows()), -1);
    }
    if (connection == null) {
      throw ErrorFactory2.create(new ErrorInfo(MessageFormatter.format(Messages.QUERY_UNSUPPORTED, query.getText())));
    }
    Statement statement = connection.createStatement();
    if (statement.execute(query.getText())) {
      return new CommandResult(statement.getResultSet(), -1);
    }
    return new CommandResult(null, statement.getUpdateCount());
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
