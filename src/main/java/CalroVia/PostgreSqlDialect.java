/*
 * SQL dialect hooks for PostgreSQL. It parses COPY statements and ALTER TABLE actions (ADD, ALTER,
 * DROP, RENAME) from a shared TokenStream into action objects. It formats those actions, column
 * definitions, primary keys and a NEGATE function back into PostgreSQL text. Identifiers are
 * escaped by visitQualifiedName, which doubles the closing quote character, and are then wrapped
 * by the options' quoteIdentifier. Parsing methods either return a result or hand the stream to
 * the superclass. The options field, replaced through setOptions, is also what getDefaultSchema
 * returns.
 */
package CalroVia;

/**
 * <p>
 * Dialect provider for PostgreSql databases. By default this class always uses double quotes (") for
 * escaping, so it does not require a database connection.
 * </p>
 */
 public class PostgreSqlDialect extends SqlVisitor {
  /**
   * Stays SqlDialect.DEFAULT until setOptions replaces it. It drives identifier quoting and is
   * handed to NEGATE formatting.
   */
  protected SqlDialect options = SqlDialect.DEFAULT;
  
  final protected static String QUOTE_START = "\"", QUOTE_END = "\"";
  
  public void setOptions(SqlDialect options) {
    this.options = options;
  }
  
  @Override
  public SqlDialect getDefaultSchema() {
    return this.options;
  }
  

  /**
   * Parses a PostgreSQL "COPY" statement.
   */
  @Override
  public SqlStatement visitContext(TokenStream p) throws Exception {
    Token token = p.peek();
    // Anything not starting with the COPY identifier yields null without consuming a token.
    if (token.type != TokenType.Identifier || !token.matches("COPY"))
      return null;

    p.next();
    TableRef copyFrom = SqlParserUtils.parseTableName(p, this);

    String tableName = copyFrom.getTable();
    if (StringUtils.isNullOrEmpty(tableName))
      throw p.error(ErrorFactory.localize("Expected table name but statement ended prematurely."));

    // The copy target is a fresh reference with the parsed catalog, schema and table.
    TableRef copyTo = new TableRef(copyFrom.getCatalog(), copyFrom.getSchema(), tableName);

    ColumnList cols = new ColumnList();

    // flatten parameter columns list.
    if (p.peek().matches("(")) {
      p.next();
      // Each token up to the closing parenthesis becomes one column, and a comma before it is
      // skipped. A quoted token keeps its quote characters, so (a, "B") gives columns a and "B".
      do {
        Token columnToken = p.next();
        if (columnToken.matches(","))
          columnToken = p.next();

        String column = columnToken.quoted ? columnToken.quoteStart + columnToken.text + columnToken.quoteEnd : columnToken.text;
        cols.add(new FieldRef(copyTo.getTable(), column));
      } while (!p.peek().matches(")"));

      p.next(); // consume ')');
    } else {
      // Without a column list, the copy targets every column as "*".
      cols.add(new FieldRef(copyTo.getTable(), "*"));
    }

    p.expect("FROM");

    // The file name is read from the raw SQL text rather than from tokens. The scan runs from the
    // current position to the first single quote, then collects characters up to the next one:
    // FROM '/data/x.csv' gives /data/x.csv. The stream position is then set just past the closing
    // quote.
    String csvFile = p.getSql();
    int pos = p.getPosition();
    StringBuilder csvName = new StringBuilder();
    while (csvFile.charAt(pos) != '\'') {
      pos++; // skip until opening quote
    }
    pos++; // opening quote
    while (csvFile.charAt(pos) != '\'') {
      csvName.append(csvFile.charAt(pos));
      pos++; // collect until closing quote
    }
    pos++; // closing quote
    p.setPosition(pos);

    // WITH is optional and is dropped before the trailing options are captured.
    if (p.peek().matches("WITH"))
      p.next();

    // and pass the rest to the RSS: FORMAT <value>, etc
    String postOps = csvFile.substring(p.getPosition());
    // consume the remaining tokens.
    while (!p.atEnd()) {
      p.next();
    }

    // postOps holds the raw text after the file name and optional WITH, e.g. "FORMAT csv". The
    // loop above drained the remaining tokens only to move the stream to its end.
    return new CopyStatement(copyTo, cols, csvName.toString(), postOps, this);
  }
  
  @Override
  public String visitQualifiedName(String name, final String qtStart, final String qtEnd)
      throws Exception {
    // Null or empty names are returned as given.
    if (StringUtils.isNullOrEmpty(name)) {
      return name;
    }
    // An explicitly empty quote string returns the name unescaped. A null on either side switches
    // both sides to the double-quote defaults.
    if ((qtStart != null && 0 == qtStart.length()) || (qtEnd != null && 0 == qtEnd.length())) {
      return name;
    }

    String quoteStart = qtStart;
    String quoteEnd = qtEnd;
    if (null == quoteStart || null == quoteEnd) {
      quoteStart = QUOTE_START;
      quoteEnd = QUOTE_END;
    }
    char qStart = quoteStart.charAt(0);
    char qEnd = quoteEnd.charAt(0);

    // double every closing quote character
    StringBuilder sb = new StringBuilder();
    // Only the first closing-quote character is doubled, so a"b with default quotes becomes a""b.
    // No surrounding quotes are added here; callers wrap the result through quoteIdentifier.
    for (int i = 0; i < name.length(); i++) {
      char ch = name.charAt(i);
      if (ch == qEnd)
        sb.append(ch);
      sb.append(ch);
    }

    return sb.toString();
  }

  @Override
  public String visitColumn(Token colToken) throws Exception {
    // Quoted column names keep their case, and unquoted ones are lowercased, in line with
    // PostgreSQL's folding of unquoted identifiers.
    if (colToken.quoted)
      return colToken.text;
    return StringUtils.toLower(colToken.text);
  }
  
  @Override
  public String visitOrderItem(AlterAction action) throws Exception {
    // For a ColumnAlterAction, the action type picks the clause that is rendered. Unmatched types
    // and other actions fall through to the superclass.
    if (action instanceof ColumnAlterAction) {
      ColumnAlterAction create = (ColumnAlterAction) action;
      ColumnList cols = create.getColumns();
      QueryType type = create.getActionType();
      if (type == QueryType.ADD_COLUMN) {
        // Each of these actions must carry exactly one column, giving " ADD COLUMN " followed by
        // formatColumnDefinition's text.
        if (cols.size() != 1)
          throw new ServiceException("PostgreSqlDialect", "Add column action must have one column definition.");
        StringBuffer ret = new StringBuffer();
        ret.append(" ADD COLUMN");
        ret.append(" ").append(formatColumnDefinition((ColumnDefinition) cols.get(0)));
        return ret.toString();
      } else if (type == QueryType.ALTER_COLUMN) {
        if (cols.size() != 1)
          throw new ServiceException("PostgreSqlDialect", "Drop column action must have one column definition.");
        StringBuffer ret = new StringBuffer();
        // Renders " ALTER COLUMN <name> SET DATA TYPE <type>", with the type built from data type,
        // length and scale.
        ret.append(" ALTER COLUMN");
        ColumnDefinition columnDef = (ColumnDefinition) cols.get(0);
        ret.append(" ").append(this.options.quoteIdentifier(visitQualifiedName(columnDef.name,
            QUOTE_START, QUOTE_END)));
        ret.append(" SET DATA TYPE ").append(
            SqlColumnParser.formatType(columnDef.dataType,  columnDef.length, columnDef.scale));
        return ret.toString();
      } else if (type == QueryType.DROP_COLUMN) {
        if (cols.size() != 1)
          throw new ServiceException("PostgreSqlDialect", "Drop column action must have one column definition.");
        StringBuffer ret = new StringBuffer();
        ret.append(" DROP COLUMN");
        // IF EXISTS is emitted only when it was parsed with the DROP.
        if (create.isIfExists())
          ret.append(" IF EXISTS");
        ColumnDefinition columnDef = (ColumnDefinition) cols.get(0);
        ret.append(" ").append(this.options.quoteIdentifier(visitQualifiedName(columnDef.name,
            QUOTE_START, QUOTE_END)));
        return ret.toString();
     } else if (type == QueryType.RENAME_TABLE) {
       // alter table newName RENAME TO destName
       RenameTableAction tbl = (RenameTableAction) action;
       // Emits only " RENAME TO <new name>", without catalog or schema.
       TableRef newTable = tbl.getNewTable();
       StringBuffer ret =  new StringBuffer();
       ret.append(" RENAME TO");
       ret.append(" ").append(this.options.quoteIdentifier(visitQualifiedName(newTable.getTable(),
           QUOTE_START, QUOTE_END)));
       return ret.toString();
     } else if (type == QueryType.RENAME_COLUMN) {
       RenameColumnAction col = (RenameColumnAction) action;
       FieldRef oldName = col.getOldColumn();
       FieldRef newName = col.getNewColumn();
       StringBuffer ret =  new StringBuffer();
       // Renders " RENAME COLUMN <old> TO <new>" from the bare column names, without table
       // qualifiers.
       ret.append(" RENAME COLUMN");
       ret.append(" ").append(this.options.quoteIdentifier(visitQualifiedName(oldName.getName(),
           QUOTE_START, QUOTE_END)));
       ret.append(" TO ").append(this.options.quoteIdentifier(visitQualifiedName(newName.getName(),
           QUOTE_START, QUOTE_END)));
       return ret.toString();
    }
    }
    return super.visitOrderItem(action);
  }
  
  @Override
  public AlterAction visitOrderBy(TokenStream p) throws Exception {
    Token token = p.peek();
    // Each branch consumes its own leading keyword. An unrecognized keyword goes to the superclass
    // with nothing consumed.
    if (token.matches("ADD")) {
      ColumnList columnDefs = new ColumnList();
      p.next();

      Token token2 = p.peek();
      // ADD CONSTRAINT name keeps the parsed name. A bare PRIMARY, UNIQUE or CHECK is parsed with
      // its keyword still in the stream.
      if (token2.matches("CONSTRAINT")) {
        p.next();
        TableRef alterName = SqlParserUtils.parseQualifiedName(p, this);
        ConstraintDefinition cdef = SqlParserUtils.parseConstraint(p, new ConstraintContext(this));
        return new AddConstraintAction(alterName, cdef);
      } else if (token2.matches("PRIMARY") || token2.matches("UNIQUE") || token2.matches("CHECK")) {
        ConstraintDefinition cdef = SqlParserUtils.parseConstraint(p, new ConstraintContext(this));
        return new AddConstraintAction(cdef); 
      }

      // Otherwise an optional COLUMN keyword is skipped and one column definition is parsed
      // through visitGroupBy.
      if (token2.matches("COLUMN")) {
        p.next();
      }

      columnDefs.add(this.visitGroupBy(p));
      return new AddColumnAction(columnDefs, false, false);
    } else if (token.matches("ALTER")) {
      p.next(); // consume ALTER
      // Accepts ALTER [COLUMN] name [SET DATA] TYPE type. SET not followed by DATA, or a missing
      // TYPE, returns null.
      Token token1 = p.next();
      if (token1.matches("COLUMN"))
        token1 = p.next();

      ColumnList columnDefs = new ColumnList();
      ColumnDefinition columnDef = new ColumnDefinition();
      columnDef.name = SqlColumnParser.resolveName(token1, this);

      // optional 'SET DATA' before 'TYPE'
      token1 = p.peek();
      if (token1.matches("SET")) {
        p.next();
        if (!p.peek().matches("DATA"))
          return null;
        p.next();
        token1 = p.peek();
      }

      if (token1.matches("TYPE")) {
        p.next();

        DataTypeSpec dt = SqlColumnParser.parseDataType(p, null);
        columnDef.dataType = dt.getName();
        // Type arguments map by position, so numeric(10,2) gives length 10 and scale 2. Missing
        // arguments leave those fields unset.
        if (dt.getArguments().length >= 1)
          columnDef.length = dt.getArguments()[0];
        if (dt.getArguments().length >= 2)
          columnDef.scale = dt.getArguments()[1];
        columnDefs.add(columnDef);
        return new AlterColumnAction(columnDefs);
      }
      return null;
    } else if (token.matches("DROP")) {
      p.next();
      Token token1 = p.next();
      if (token1.matches("COLUMN")) {
        token1 = p.next();
      }

      boolean ifExists = false;
      // IF must be followed by EXISTS, and the column name comes after it, as in DROP COLUMN IF
      // EXISTS x.
      if (token1.matches("IF")) {
        p.expect("EXISTS");
        token1 = p.next();
        ifExists = true;
      }
      
      ColumnList columnDefs = new ColumnList();
      ColumnDefinition columnDef = new ColumnDefinition();
      columnDef.name = SqlColumnParser.resolveName(token1, this);
      columnDefs.add(columnDef);
      return new DropColumnAction(columnDefs, ifExists);
   } else if (token.matches("RENAME")) {
      p.next();
      // RENAME TO x renames the table. Otherwise RENAME [COLUMN] old TO new renames a column.
      if (p.peek().matches("TO")) {
        p.next();
        String newTablename = SqlColumnParser.resolveName(p.next(), this);
        return new RenameTableAction(new TableRef(null, null, newTablename));
      }
      if (p.peek().matches("COLUMN")) {
        p.next();
      }
      FieldRef oldName = SqlParserUtils.parseColumnRef(p, this);
      p.expect("TO");
      String newName = SqlColumnParser.resolveName(p.next(), this);
      return new RenameColumnAction(oldName, new FieldRef(newName));
    }
    return super.visitOrderBy(p);
  }
  
  @Override
  public String formatColumnDefinition(ColumnDefinition colDef) throws Exception {
    StringBuilder buf = new StringBuilder();
    buf.append(this.options.quoteIdentifier(visitQualifiedName(colDef.name,
        QUOTE_START, QUOTE_END)));
    // Without autoIncrement, the type is formatted normally. With it, integer becomes serial and
    // bigint becomes bigserial, PostgreSQL's auto-incrementing types. Any other type is rejected.
    if (StringUtils.isNullOrEmpty(colDef.autoIncrement)) {
      buf.append(" ").append(SqlColumnParser.formatType(colDef.dataType, colDef.length, colDef.scale));
    } else if (StringUtils.equalsIgnoreCase(colDef.dataType, "integer")) {
      buf.append(" serial");
    } else if (StringUtils.equalsIgnoreCase(colDef.dataType, "bigint")) {
      buf.append(" bigserial");
    } else {
      throw new ServiceException("PostgreSQLDialect", "The datatype \"" + colDef.dataType + "\" does not support auto increment.");
    }
    if (!colDef.nullable) {
      buf.append(" NOT NULL");
    }

    // The default value is appended verbatim, without quoting.
    if (!StringUtils.isNullOrEmpty(colDef.defaultValue)) {
      buf.append(" DEFAULT ").append(colDef.defaultValue);
    }
    return buf.toString();
  }
  
  @Override
  public String visitTableList(ColumnList<ColumnDefinition> cols) throws Exception {
    StringBuilder sql = new StringBuilder();
    // Primary-key columns are collected in definition order, so id and code give PRIMARY KEY(id,
    // code) with each name quoted. With none, the superclass decides.
    for (ColumnDefinition col : cols) {
      if (col.primaryKey) {
        if (sql.length() > 0)
          sql.append(", ");
        sql.append(this.options.quoteIdentifier(visitQualifiedName(col.name,
            QUOTE_START, QUOTE_END)));
      }
    }
    if (sql.length() > 0) {
      sql.insert(0, "PRIMARY KEY(");
      sql.append(")");
      return sql.toString();
    }
    return super.visitTableList(cols);
  }
  
  @Override
  public ColumnDefinition visitGroupBy(TokenStream p) throws Exception {
    return SqlColumnParser.parseColumnDef(p, null, this);
  }
  
  @Override
  public String visitExpression(QueryResultSet expr) throws Exception {
    // Handle the NEGATE function
    if (expr instanceof FunctionCall) {
      FunctionCall fn = (FunctionCall) expr;
      // NEGATE, matched case-insensitively, is formatted by SqlColumnParser with a context that
      // carries this dialect's options. Other expressions go to the superclass.
      if (StringUtils.equalsIgnoreCase(fn.getName(), "NEGATE")) {
        CommandContext cc = CommandContext.create(this);
        cc.setOptions(this.options);
        return SqlColumnParser.formatNegated(fn, cc);
      }
     
    }
    return super.visitExpression(expr);
  }

}
