package CalroVia;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * A session on a connection's metadata cache (Connection2.getSession(create)): a small database
 * kept in memory, whose tables sys_tables and sys_tablecolumns hold the rows of the metadata
 * listings read from ServiceNow. It runs the statements CacheClearer sends: DROP TABLE [IF EXISTS]
 * table, and DELETE FROM table [WHERE column = @parameter].
 */
public class QueryExecutor
{
  private final Hashtable<String, List<ChoiceRecord>> tables = new Hashtable<String, List<ChoiceRecord>>();

  /**
   * The columns of a cache table (those its rows have); none when the table is not there.
   */
  public ColumnInfo[] getColumns(String catalog, String schema, String table, String column)
  {
    LinkedHashSet<String> names = new LinkedHashSet<String>();
    List<ChoiceRecord> rows = getRows(table);
    for (int i = 0; rows != null && i < rows.size(); i++)
    {
      names.addAll(Arrays.asList(rows.get(i).getNames()));
    }
    List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
    for (String name : names)
    {
      if (column == null || StringUtils.equalsIgnoreCase(column, name))
      {
        columns.add(new ColumnInfo(columns.size() + 1, catalog, schema, table, name, Types.VARCHAR,
            0, 0, 0, 0, false, true, false, true, false, false, false, null, name, null));
      }
    }
    return columns.toArray(new ColumnInfo[0]);
  }

  public QueryOptions prepare(ErrorListener statements)
  {
    return new QueryOptions(statements.getFirst());
  }

  /**
   * Runs a prepared DROP TABLE or DELETE; the rows a DELETE removes are those its WHERE clause
   * matches, with each @name standing for the value of the parameter of that name.
   */
  public synchronized QueryResult execute(QueryOptions options, ParamList params, int mode) throws ServiceException
  {
    QueryObject query = options.getQuery();
    String table = StringUtils.toLower(query.getStatement().getSource());
    QueryResultSet where = query.getStatement().getWhereClause();
    if (query.getType() == QueryType.DROP)
    {
      tables.remove(table);
    }
    else if (query.getType() == QueryType.DELETE && tables.containsKey(table))
    {
      List<ChoiceRecord> kept = new ArrayList<ChoiceRecord>();
      for (ChoiceRecord row : tables.get(table))
      {
        MapRecord bound = new MapRecord();
        bound.copyFrom(row);
        for (Object param : params)
        {
          bound.setValue("@" + ((BoundParameter) param).getName(), String.valueOf(((BoundParameter) param).getValue()));
        }
        if (where != null && !JdbcStatement.matches(bound, where))
        {
          kept.add(row);
        }
      }
      tables.put(table, kept);
    }
    else if (query.getType() != QueryType.DELETE)
    {
      throw ErrorFactory.statementError("The metadata cache runs DROP TABLE and DELETE, not: {0}", query.getText());
    }
    return new QueryResult();
  }

  /**
   * The rows of a cache table, or null when the table is not there (not read yet, or dropped).
   */
  public synchronized List<ChoiceRecord> getRows(String table)
  {
    return tables.get(StringUtils.toLower(table));
  }

  /**
   * Adds rows to a cache table, making the table when it is not there.
   */
  public synchronized void addRows(String table, List<ChoiceRecord> rows)
  {
    if (!tables.containsKey(StringUtils.toLower(table)))
    {
      tables.put(StringUtils.toLower(table), new ArrayList<ChoiceRecord>());
    }
    tables.get(StringUtils.toLower(table)).addAll(rows);
  }
}
