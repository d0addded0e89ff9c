package CalroVia;

/**
 * Parses a column reference, field or table.field, into a FieldRef.
 */
class FieldRefParser
{
  public static FieldRef parse(ExpressionReader reader) throws ServiceException
  {
    String name = reader.readName();
    String table = null;
    if (reader.accept('.'))
    {
      table = name;
      name = reader.readName();
    }
    if (!reader.isAtEnd())
    {
      throw ErrorFactory.statementError("Unexpected text after the column reference '{0}'.", name);
    }
    return new FieldRef(table, name);
  }
}
