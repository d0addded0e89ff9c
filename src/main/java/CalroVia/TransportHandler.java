package CalroVia;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;

/**
 * The bottom of the request-handler chain: runs the request's SQL through the driver's own
 * statement path (JdbcStatement: the table's script, its operation, the rows it pushes).
 */
public class TransportHandler extends RequestHandler
{
  public TransportHandler(Connection2 connection, RequestHandler next)
  {
    super(connection, next);
  }

  @Override
  public RowSet execute(QueryRequest request, ParamList params, int maxRows) throws Exception
  {
    if (params != null && !params.isEmpty()) {
      throw new ServiceException("TransportHandler", "The statement takes no parameters.");
    }
    QueryObject query = request.getErrorListener().getFirst();
    ResultSet resultSet = new JdbcConnection(request.getConnection()).createStatement().executeQuery(query.getText());
    try {
      ResultSetMetaData meta = resultSet.getMetaData();
      ColumnInfo[] columns = new ColumnInfo[meta.getColumnCount()];
      for (int i = 0; i < columns.length; i++) {
        columns[i] = new ColumnInfo(i, null, null, query.getStatement().getSource(), meta.getColumnName(i + 1), meta.getColumnType(i + 1),
            0, 0, 0, 0, false, true, false, true, true, false, false, null, meta.getColumnLabel(i + 1), null);
      }
      List<Object[]> rows = new ArrayList<Object[]>();
      while ((maxRows == 0 || rows.size() < maxRows) && resultSet.next()) {
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
          row[i] = resultSet.getObject(i + 1);
        }
        rows.add(row);
      }
      return new RowList(columns, rows);
    } finally {
      resultSet.close();
    }
  }
}
