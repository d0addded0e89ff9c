package CalroVia;

import java.util.LinkedList;

/**
 * The pages an operation still has to read, kept for all the runs of one statement (in the
 * context's properties): each page is the "rows@next" value of a later run. Also the offset
 * (skip) of the page being read and the query of a page of sys_audit_delete.
 */
public class PageProvider {

   private final LinkedList<String> pages = new LinkedList<String>();
   private final int pageSize;
   private String skip = "0";

   private PageProvider(int pageSize) {
      this.pageSize = pageSize;
   }

   /**
    * The provider of the statement the context runs, made on its first use.
    */
   public static PageProvider of(DataConnection context) throws ServiceException {
      PageProvider provider = (PageProvider) context.getProperty("PageProvider");
      if (provider == null) {
         provider = new PageProvider(((Connection2) context.getProperty("connection")).getInt("PageSize", 5000));
         context.setProperty("PageProvider", provider);
      }
      return provider;
   }

   public void addPage(String page) {
      pages.add(page);
   }

   /**
    * Leaves the next page as the context's "rows@next", so that the operation runs again for it.
    */
   public void nextPage(DataConnection context) throws ServiceException {
      if (!pages.isEmpty()) {
         context.setOutputValue(Connection3.NEXT_PAGE, pages.removeFirst());
      }
   }

   public void setSkip(String skip) {
      this.skip = skip;
   }

   /**
    * The statement's WHERE clause as a ServiceNow encoded query, or "".
    */
   public String getFilter(TableApiQueryBuilder builder, SqlStatement statement) throws ServiceException {
      StringBuilder filter = new StringBuilder();
      if (statement.getWhereClause() != null) {
         builder.appendCondition(statement.getWhereClause(), filter, null, false, 0);
      }
      return filter.toString();
   }

   /**
    * The query of a page of sys_audit_delete: the deletes of the tables (a comma-separated list,
    * or the table) that match the filter, from the skip on.
    */
   public String buildQuery(String filter, String table, String tables) {
      String query = "tablenameIN" + (StringUtils.isNullOrEmpty(tables) ? table : tables)
            + (StringUtils.isNullOrEmpty(filter) ? "" : "^" + filter) + "^ORDERBYsys_id";
      return "?sysparm_query=" + StringUtils.urlEncode(query) + "&sysparm_limit=" + pageSize + "&sysparm_offset=" + skip;
   }
}
