package CalroVia;

/**
 * Gives a statement's text as the query log shows it: on one line, its runs of white space as one space.
 */
class QueryFormatter {
  public static String format(String sql) {
    return sql == null ? null : sql.trim().replaceAll("\\s+", " ");
  }
}
