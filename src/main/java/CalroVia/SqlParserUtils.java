package CalroVia;

import java.util.ArrayList;

/**
 * Parses the names and constraints of DDL statements from a TokenStream; each name part is read
 * through the dialect (SqlColumnParser.resolveName).
 */
public class SqlParserUtils
{
  /**
   * @return [[catalog.]schema.]table; an empty table name where the statement ends
   */
  public static TableRef parseTableName(TokenStream p, SqlVisitor dialect) throws Exception
  {
    return parseQualifiedName(p, dialect);
  }

  /**
   * @return a name of up to three dotted parts, right-aligned to catalog, schema and name
   */
  public static TableRef parseQualifiedName(TokenStream p, SqlVisitor dialect) throws Exception
  {
    ArrayList<String> parts = new ArrayList<String>();
    if (p.peek().type == TokenType.Null)
    {
      return new TableRef(null, null, "");
    }
    parts.add(SqlColumnParser.resolveName(p.next(), dialect));
    while (parts.size() < 3 && p.peek().matches("."))
    {
      p.next();
      parts.add(SqlColumnParser.resolveName(p.next(), dialect));
    }
    while (parts.size() < 3)
    {
      parts.add(0, null);
    }
    return new TableRef(parts.get(0), parts.get(1), parts.get(2));
  }

  /**
   * @return [table.]column
   */
  public static FieldRef parseColumnRef(TokenStream p, SqlVisitor dialect) throws Exception
  {
    String name = SqlColumnParser.resolveName(p.next(), dialect);
    if (!p.peek().matches("."))
    {
      return new FieldRef(name);
    }
    p.next();
    return new FieldRef(name, SqlColumnParser.resolveName(p.next(), dialect));
  }

  /**
   * Parses PRIMARY KEY (columns), UNIQUE (columns) or CHECK (condition).
   */
  public static ConstraintDefinition parseConstraint(TokenStream p, ConstraintContext context) throws Exception
  {
    ConstraintDefinition constraint = new ConstraintDefinition();
    Token token = p.next();
    if (token.matches("PRIMARY"))
    {
      p.expect("KEY");
      constraint.type = "PRIMARY KEY";
    }
    else if (token.matches("UNIQUE") || token.matches("CHECK"))
    {
      constraint.type = token.text.toUpperCase();
    }
    else
    {
      throw p.error(ErrorFactory.format("Expected PRIMARY KEY, UNIQUE or CHECK but found ''{0}''.", token.text));
    }
    p.expect("(");
    if (constraint.type.equals("CHECK"))
    {
      int start = p.getPosition();
      int depth = 1;
      while (depth > 0)
      {
        token = p.next();
        if (token.type == TokenType.Null)
        {
          throw p.error(ErrorFactory.localize("Expected ')' but statement ended prematurely."));
        }
        depth += token.type != TokenType.Symbol ? 0 : token.matches("(") ? 1 : token.matches(")") ? -1 : 0;
      }
      constraint.check = p.getSql().substring(start, p.getPosition() - 1).trim();
      return constraint;
    }
    do
    {
      constraint.columns.add(SqlColumnParser.resolveName(p.next(), context.getDialect()));
      token = p.next();
    } while (token.matches(","));
    if (!token.matches(")"))
    {
      throw p.error(ErrorFactory.format("Expected ) but found ''{0}''.", token.text));
    }
    return constraint;
  }
}
