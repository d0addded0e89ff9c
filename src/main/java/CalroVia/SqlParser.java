package CalroVia;

import java.util.ArrayList;

/**
 * Parses a SELECT on one table into its statement tree:
 * SELECT [DISTINCT] columns | * FROM table [alias] [LEFT JOIN table [alias] ON alias.field = alias.sys_id ...] [WHERE condition] [GROUP BY column, ...] [ORDER BY column [ASC|DESC], ...] [LIMIT n [OFFSET m]].
 * The columns are names, table.name, ItemURL, or function calls such as COUNT(*), SUM(x), with an
 * optional alias. The condition has AND, OR, NOT, parentheses, =, !=, <>, <, <=, >, >=, [NOT] LIKE,
 * [NOT] IN (...), IS [NOT] NULL, and literals 'text', numbers, TRUE, FALSE, NULL and CASE ... END.
 * Also the writes INSERT INTO table (columns) VALUES (values), UPDATE table SET column = value, ...
 * [WHERE condition] and DELETE FROM table [WHERE condition], GETDELETED FROM table [WHERE condition] [LIMIT n],
 * EXEC procedure name = value, ..., and DROP TABLE [IF EXISTS] table.
 */
public class SqlParser
{
  private static final int WORD = 0;
  private static final int STRING = 1;
  private static final int NUMBER = 2;
  private static final int SYMBOL = 3;
  private static final int END = 4;

  private static final String[] RESERVED = { "FROM", "WHERE", "GROUP", "ORDER", "LIMIT", "OFFSET", "AND", "OR", "NOT", "AS", "ASC", "DESC", "SET", "VALUES", "JOIN", "LEFT", "RIGHT", "INNER", "OUTER", "FULL", "CROSS", "ON" };

  private final String sql;
  private final ArrayList<int[]> tokens = new ArrayList<int[]>();
  private final ArrayList<String> texts = new ArrayList<String>();
  private int pos = 0;

  private SqlParser(String sql)
  {
    this.sql = sql;
  }

  /**
   * Parses the statement.
   *
   * @param sql the text of the statement
   * @return the statement's query object, of type QueryType.SELECT
   * @throws ServiceException if the text is not a SELECT this parser reads
   */
  public static QueryObject parse(String sql) throws ServiceException
  {
    SqlParser parser = new SqlParser(sql == null ? "" : sql);
    parser.tokenize();
    if (parser.acceptKeyword("INSERT"))
    {
      return new QueryObject(sql, parser.parseInsert(), QueryType.INSERT);
    }
    if (parser.acceptKeyword("UPDATE"))
    {
      return new QueryObject(sql, parser.parseUpdate(), QueryType.UPDATE);
    }
    if (parser.acceptKeyword("DELETE"))
    {
      return new QueryObject(sql, parser.parseWhere(new DeleteStatement(parser.parseTable())), QueryType.DELETE);
    }
    if (parser.acceptKeyword("GETDELETED"))
    {
      // GETDELETED FROM table [WHERE ...] [LIMIT n]: the table's deleted records (sys_audit_delete)
      SelectStatement deleted = new SelectStatement(parser.parseTable());
      deleted.getColumns().add(new FieldRef("*"));
      return new QueryObject(sql, parser.parseTail(deleted), QueryType.GETDELETED);
    }
    if (parser.acceptKeyword("DROP"))
    {
      // DROP TABLE [IF EXISTS] table: a table of the connection's metadata cache (QueryExecutor)
      parser.expectKeyword("TABLE");
      if (parser.acceptKeyword("IF"))
      {
        parser.expectKeyword("EXISTS");
      }
      return new QueryObject(sql, parser.parseWhere(new DeleteStatement(parser.parseName())), QueryType.DROP);
    }
    if (parser.acceptKeyword("EXEC") || parser.acceptKeyword("EXECUTE"))
    {
      return new QueryObject(sql, parser.parseExec(), QueryType.EXEC);
    }
    return new QueryObject(sql, parser.parseSelect(), QueryType.SELECT);
  }

  // tokenizer

  private void tokenize() throws ServiceException
  {
    int i = 0;
    int n = sql.length();
    while (i < n)
    {
      char c = sql.charAt(i);
      if (Character.isWhitespace(c))
      {
        i++;
      }
      else if (c == '\'')
      {
        StringBuilder text = new StringBuilder();
        int start = i++;
        while (true)
        {
          if (i >= n)
          {
            throw error("The string that starts at position {0} is not closed.", start + 1);
          }
          if (sql.charAt(i) == '\'')
          {
            if (i + 1 < n && sql.charAt(i + 1) == '\'')
            {
              text.append('\'');
              i += 2;
              continue;
            }
            i++;
            break;
          }
          text.append(sql.charAt(i++));
        }
        add(STRING, text.toString(), start);
      }
      else if (c == '"' || c == '[' || c == '`')
      {
        char close = c == '[' ? ']' : c;
        int start = i;
        int end = sql.indexOf(close, i + 1);
        if (end < 0)
        {
          throw error("The name that starts at position {0} is not closed.", start + 1);
        }
        add(WORD, sql.substring(i + 1, end), start);
        i = end + 1;
      }
      else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(sql.charAt(i + 1))))
      {
        int start = i;
        while (i < n && (Character.isDigit(sql.charAt(i)) || sql.charAt(i) == '.'))
        {
          i++;
        }
        add(NUMBER, sql.substring(start, i), start);
      }
      else if (Character.isLetter(c) || c == '_' || c == '@')
      {
        int start = i;
        while (i < n && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '_' || sql.charAt(i) == '@' || sql.charAt(i) == '$'))
        {
          i++;
        }
        add(WORD, sql.substring(start, i), start);
      }
      else
      {
        String two = i + 1 < n ? sql.substring(i, i + 2) : "";
        if (two.equals("<=") || two.equals(">=") || two.equals("<>") || two.equals("!="))
        {
          add(SYMBOL, two, i);
          i += 2;
        }
        else if ("=<>(),.*;-".indexOf(c) >= 0)
        {
          add(SYMBOL, String.valueOf(c), i);
          i++;
        }
        else
        {
          throw error("Unexpected character ''{0}'' at position {1}.", String.valueOf(c), i + 1);
        }
      }
    }
    add(END, "", n);
  }

  private void add(int kind, String text, int position)
  {
    tokens.add(new int[] { kind, position });
    texts.add(text);
  }

  private int kind()
  {
    return tokens.get(pos)[0];
  }

  private String text()
  {
    return texts.get(pos);
  }

  private String next()
  {
    return texts.get(pos++);
  }

  private boolean isKeyword(String keyword)
  {
    return kind() == WORD && text().equalsIgnoreCase(keyword) && !isQuoted();
  }

  private boolean isQuoted()
  {
    char c = sql.charAt(tokens.get(pos)[1]);
    return c == '"' || c == '[' || c == '`';
  }

  private boolean isSymbol(String symbol)
  {
    return kind() == SYMBOL && text().equals(symbol);
  }

  private boolean acceptKeyword(String keyword)
  {
    if (isKeyword(keyword))
    {
      pos++;
      return true;
    }
    return false;
  }

  private boolean acceptSymbol(String symbol)
  {
    if (isSymbol(symbol))
    {
      pos++;
      return true;
    }
    return false;
  }

  private void expectKeyword(String keyword) throws ServiceException
  {
    if (!acceptKeyword(keyword))
    {
      throw unexpected(keyword);
    }
  }

  private void expectSymbol(String symbol) throws ServiceException
  {
    if (!acceptSymbol(symbol))
    {
      throw unexpected("'" + symbol + "'");
    }
  }

  private String expectName() throws ServiceException
  {
    if (kind() != WORD || (!isQuoted() && isReserved(text())))
    {
      throw unexpected("a name");
    }
    return next();
  }

  private static boolean isReserved(String word)
  {
    for (String reserved : RESERVED)
    {
      if (reserved.equalsIgnoreCase(word))
      {
        return true;
      }
    }
    return false;
  }

  private ServiceException unexpected(String expected)
  {
    String found = kind() == END ? "the end of the statement" : "'" + text() + "'";
    return error("Expected {0} but found {1} at position {2} of the statement.", expected, found, tokens.get(pos)[1] + 1);
  }

  private static ServiceException error(String message, Object... args)
  {
    return ErrorFactory.statementError(message, args);
  }

  // statement

  private SelectStatement parseSelect() throws ServiceException
  {
    expectKeyword("SELECT");
    boolean distinct = acceptKeyword("DISTINCT");
    ColumnList<ColumnReference> columns = new ColumnList<ColumnReference>();
    do
    {
      columns.add(parseColumn());
    }
    while (acceptSymbol(","));

    expectKeyword("FROM");
    String table = expectName();
    while (acceptSymbol("."))
    {
      table = expectName();
    }
    // a table alias (FROM incident AS i): the columns keep the qualifier they are written with
    FieldDefinition base = new FieldDefinition(table, parseAlias());
    ArrayList<JoinPair> joins = parseJoins(base);

    QueryResultSet where = acceptKeyword("WHERE") ? parseOr() : null;
    // a grouped or joined SELECT is the statement tree's JoinQuery, whose GROUP BY TableApiQueryBuilder.collectGroupBy reads
    SelectStatement select = isKeyword("GROUP") || !joins.isEmpty() ? new JoinQuery(table, base, joins, null) : new SelectStatement(table);
    select.getColumns().addAll(columns);
    select.setDistinct(distinct);
    select.setWhereClause(where);
    if (acceptKeyword("GROUP"))
    {
      expectKeyword("BY");
      do
      {
        select.getGroupBy().add(parseOperand());
      }
      while (acceptSymbol(","));
    }
    if (acceptKeyword("ORDER"))
    {
      expectKeyword("BY");
      do
      {
        QueryResultSet expression = parseOperand();
        SortOrder direction = SortOrder.Asc;
        if (acceptKeyword("DESC"))
        {
          direction = SortOrder.Desc;
        }
        else
        {
          acceptKeyword("ASC");
        }
        select.getSortItems().add(new SortItem(expression, direction));
      }
      while (acceptSymbol(","));
    }
    if (acceptKeyword("LIMIT"))
    {
      int limit = parseCount();
      Integer offset = null;
      if (acceptKeyword("OFFSET"))
      {
        offset = parseCount();
      }
      select.setResultSet(new RowLimit(limit, offset));
    }
    acceptSymbol(";");
    if (kind() != END)
    {
      throw unexpected("the end of the statement");
    }
    return select;
  }

  private String parseAlias() throws ServiceException
  {
    return acceptKeyword("AS") || (kind() == WORD && (isQuoted() || !isReserved(text()))) ? expectName() : null;
  }

  /**
   * Reads the joins after FROM table [alias]: LEFT [OUTER] JOIN table [alias] ON a.field = b.sys_id, a
   * reference field of the base table to the sys_id of the joined table (which the request reads by
   * dot-walking the field); other joins, a table joined to itself and other ON conditions are refused.
   */
  private ArrayList<JoinPair> parseJoins(FieldDefinition base) throws ServiceException
  {
    ArrayList<JoinPair> joins = new ArrayList<JoinPair>();
    while (isKeyword("LEFT") || isKeyword("RIGHT") || isKeyword("INNER") || isKeyword("FULL") || isKeyword("CROSS") || isKeyword("JOIN"))
    {
      if (!acceptKeyword("LEFT"))
      {
        throw error(ErrorFactory.LEFT_JOIN_ONLY);
      }
      acceptKeyword("OUTER");
      expectKeyword("JOIN");
      String name = parseName();
      FieldDefinition joined = new FieldDefinition(name, parseAlias());
      if (joined.getName().equalsIgnoreCase(base.getName()))
      {
        throw error(ErrorFactory.SELF_JOIN);
      }
      expectKeyword("ON");
      int start = tokens.get(pos)[1];
      QueryResultSet on = parseOr();
      if (!(on instanceof Comparison) || !joinsOn((Comparison) on, base, joined) && !joinsOn(new Comparison(((Comparison) on).getRight(), Operator.EQUAL, ((Comparison) on).getLeft()), base, joined))
      {
        throw error(ErrorFactory.CANNOT_JOIN, base.getName(), joined.getName(), sql.substring(start, tokens.get(pos)[1]).trim());
      }
      joins.add(new JoinPair(joined, on));
    }
    return joins;
  }

  // whether the comparison is base.field = joined.sys_id
  private static boolean joinsOn(Comparison on, FieldDefinition base, FieldDefinition joined)
  {
    return on.getOperator() == Operator.EQUAL && on.getLeft() instanceof FieldRef && on.getRight() instanceof FieldRef
        && qualifies((FieldRef) on.getLeft(), base) && qualifies((FieldRef) on.getRight(), joined)
        && ((FieldRef) on.getRight()).getName().equalsIgnoreCase("sys_id");
  }

  private static boolean qualifies(FieldRef field, FieldDefinition table)
  {
    return field.getField() != null && field.getField().getName().equalsIgnoreCase(table.isLink() ? table.getLinkedName() : table.getName());
  }

  /**
   * Reads FROM table (the FROM of DELETE and GETDELETED), a schema-qualified name keeping its last part.
   */
  private String parseTable() throws ServiceException
  {
    expectKeyword("FROM");
    return parseName();
  }

  private String parseName() throws ServiceException
  {
    String table = expectName();
    while (acceptSymbol("."))
    {
      table = expectName();
    }
    return table;
  }

  /**
   * Reads the WHERE clause and the end of a DELETE or UPDATE.
   */
  private SqlStatement parseWhere(SqlStatement statement) throws ServiceException
  {
    if (acceptKeyword("WHERE"))
    {
      statement.setWhereClause(parseOr());
    }
    acceptSymbol(";");
    if (kind() != END)
    {
      throw unexpected("the end of the statement");
    }
    return statement;
  }

  /**
   * Reads [WHERE condition] [LIMIT n [OFFSET m]] and the end of the statement.
   */
  private SelectStatement parseTail(SelectStatement select) throws ServiceException
  {
    if (acceptKeyword("WHERE"))
    {
      select.setWhereClause(parseOr());
    }
    if (acceptKeyword("LIMIT"))
    {
      int limit = parseCount();
      select.setResultSet(new RowLimit(limit, acceptKeyword("OFFSET") ? Integer.valueOf(parseCount()) : null));
    }
    acceptSymbol(";");
    if (kind() != END)
    {
      throw unexpected("the end of the statement");
    }
    return select;
  }

  /**
   * INSERT INTO table (column, ...) VALUES (value, ...): each column with its value.
   */
  private InsertStatement parseInsert() throws ServiceException
  {
    expectKeyword("INTO");
    InsertStatement insert = new InsertStatement(parseName());
    ArrayList<String> names = new ArrayList<String>();
    expectSymbol("(");
    do
    {
      names.add(expectName());
    }
    while (acceptSymbol(","));
    expectSymbol(")");
    expectKeyword("VALUES");
    expectSymbol("(");
    for (int i = 0; i < names.size(); i++)
    {
      if (i > 0)
      {
        expectSymbol(",");
      }
      insert.getColumns().add(new ColumnReference(names.get(i), parseOperand()));
    }
    expectSymbol(")");
    acceptSymbol(";");
    if (kind() != END)
    {
      throw unexpected("the end of the statement");
    }
    return insert;
  }

  /**
   * EXEC[UTE] procedure [name = value, ...]: a value is 'text', a number or a bare word (its text).
   */
  private ExecStatement parseExec() throws ServiceException
  {
    ExecStatement exec = new ExecStatement(parseName());
    if (kind() == WORD)
    {
      do
      {
        String name = expectName();
        expectSymbol("=");
        exec.getColumns().add(new ColumnReference(name, kind() == WORD ? new Literal(new ColumnType(ValueType.STRING, next())) : parseOperand()));
      }
      while (acceptSymbol(","));
    }
    acceptSymbol(";");
    if (kind() != END)
    {
      throw unexpected("the end of the statement");
    }
    return exec;
  }

  /**
   * UPDATE table SET column = value, ... [WHERE condition].
   */
  private UpdateStatement parseUpdate() throws ServiceException
  {
    UpdateStatement update = new UpdateStatement(parseName());
    expectKeyword("SET");
    do
    {
      String name = expectName();
      expectSymbol("=");
      update.getColumns().add(new ColumnReference(name, parseOperand()));
    }
    while (acceptSymbol(","));
    parseWhere(update);
    return update;
  }

  private int parseCount() throws ServiceException
  {
    if (kind() != NUMBER || text().contains("."))
    {
      throw unexpected("a row count");
    }
    return Integer.parseInt(next());
  }

  private ColumnReference parseColumn() throws ServiceException
  {
    if (acceptSymbol("*"))
    {
      return new FieldRef("*");
    }
    ColumnReference column = parseReference();
    if (acceptKeyword("AS"))
    {
      column.setAlias(expectName());
    }
    else if (kind() == WORD && (isQuoted() || !isReserved(text())))
    {
      column.setAlias(next());
    }
    return column;
  }

  /**
   * Reads a column (name, table.name or table.*) or a function call.
   */
  private ColumnReference parseReference() throws ServiceException
  {
    String name = expectName();
    if (acceptSymbol("("))
    {
      ColumnList<QueryResultSet> arguments = new ColumnList<QueryResultSet>();
      if (!acceptSymbol(")"))
      {
        do
        {
          arguments.add(acceptSymbol("*") ? new FieldRef("*") : parseOperand());
        }
        while (acceptSymbol(","));
        expectSymbol(")");
      }
      return new FunctionCall(name, arguments);
    }
    String table = null;
    if (acceptSymbol("."))
    {
      table = name;
      name = acceptSymbol("*") ? "*" : expectName();
    }
    if (name.equalsIgnoreCase("ItemURL"))
    {
      return new ItemUrlCondition(table, name);
    }
    return new FieldRef(table, name);
  }

  // condition

  private QueryResultSet parseOr() throws ServiceException
  {
    QueryResultSet left = parseAnd();
    while (acceptKeyword("OR"))
    {
      left = new CompoundCondition(left, LogicalOperator.Or, parseAnd());
    }
    return left;
  }

  private QueryResultSet parseAnd() throws ServiceException
  {
    QueryResultSet left = parseNot();
    while (acceptKeyword("AND"))
    {
      left = new CompoundCondition(left, LogicalOperator.And, parseNot());
    }
    return left;
  }

  private QueryResultSet parseNot() throws ServiceException
  {
    if (acceptKeyword("NOT"))
    {
      return new NotCondition(parseNot());
    }
    if (acceptSymbol("("))
    {
      QueryResultSet condition = parseOr();
      expectSymbol(")");
      return condition;
    }
    return parsePredicate();
  }

  private QueryResultSet parsePredicate() throws ServiceException
  {
    QueryResultSet left = parseOperand();
    if (acceptKeyword("IS"))
    {
      Operator operator = acceptKeyword("NOT") ? Operator.IS_NOT : Operator.IS;
      expectKeyword("NULL");
      return new Comparison(left, operator, Literal.nullLiteral());
    }
    boolean not = acceptKeyword("NOT");
    if (acceptKeyword("LIKE"))
    {
      Comparison like = new Comparison(left, Operator.LIKE, parseOperand());
      return not ? new NotCondition(like) : like;
    }
    if (acceptKeyword("IN"))
    {
      expectSymbol("(");
      ArrayList<QueryResultSet> values = new ArrayList<QueryResultSet>();
      do
      {
        values.add(parseOperand());
      }
      while (acceptSymbol(","));
      expectSymbol(")");
      return new Comparison(left, not ? Operator.NOT_IN : Operator.IN, new ValueList(values.toArray(new QueryResultSet[0])));
    }
    if (not)
    {
      throw unexpected("LIKE or IN");
    }
    Operator operator;
    if (acceptSymbol("="))
    {
      operator = Operator.EQUAL;
    }
    else if (acceptSymbol("!=") || acceptSymbol("<>"))
    {
      operator = Operator.NOT_EQUAL;
    }
    else if (acceptSymbol("<"))
    {
      operator = Operator.SMALLER;
    }
    else if (acceptSymbol("<="))
    {
      operator = Operator.SMALLER_EQUAL;
    }
    else if (acceptSymbol(">"))
    {
      operator = Operator.BIGGER;
    }
    else if (acceptSymbol(">="))
    {
      operator = Operator.BIGGER_EQUAL;
    }
    else
    {
      throw unexpected("a comparison operator");
    }
    return new Comparison(left, operator, parseOperand());
  }

  /**
   * Reads a literal, a column or a function call.
   */
  private QueryResultSet parseOperand() throws ServiceException
  {
    if (kind() == STRING)
    {
      return new Literal(new ColumnType(ValueType.STRING, next()));
    }
    if (kind() == NUMBER)
    {
      return new Literal(new ColumnType(ValueType.NUMBER, next()));
    }
    if (acceptSymbol("-"))
    {
      if (kind() != NUMBER)
      {
        throw unexpected("a number");
      }
      return new Literal(new ColumnType(ValueType.NUMBER, "-" + next()));
    }
    if (acceptKeyword("NULL"))
    {
      return Literal.nullLiteral();
    }
    if (isKeyword("TRUE") || isKeyword("FALSE"))
    {
      return new Literal(new ColumnType(ValueType.BOOLEAN, next().toLowerCase()));
    }
    if (acceptKeyword("CASE"))
    {
      return parseCase();
    }
    return parseReference();
  }

  /**
   * CASE [x] WHEN c THEN v ... [ELSE e] END: the function call CASE of x (TRUE when it is not given, the
   * WHENs then being conditions), each WHEN and its THEN, and the ELSE.
   */
  private FunctionCall parseCase() throws ServiceException
  {
    ColumnList<QueryResultSet> arguments = new ColumnList<QueryResultSet>();
    boolean searched = isKeyword("WHEN");
    arguments.add(searched ? new Literal(ColumnType.trueValue()) : parseOperand());
    do
    {
      expectKeyword("WHEN");
      arguments.add(searched ? parseOr() : parseOperand());
      expectKeyword("THEN");
      arguments.add(parseOperand());
    }
    while (isKeyword("WHEN"));
    if (acceptKeyword("ELSE"))
    {
      arguments.add(parseOperand());
    }
    expectKeyword("END");
    return new FunctionCall("CASE", arguments);
  }
}
