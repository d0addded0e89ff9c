package CalroVia;

/**
 * Compiles the query that reads every row of a table (a pod of a batch).
 */
public class QueryCompiler {

   private final String table;

   private QueryCompiler(String table) {
      this.table = table;
   }

   public static QueryCompiler compile(String table) {
      return new QueryCompiler(table);
   }

   public QueryObject build() {
      SelectStatement select = new SelectStatement(table);
      select.getColumns().add(new FieldRef("*"));
      return new QueryObject("SELECT * FROM [" + table + "]", select, QueryType.SELECT);
   }
}
