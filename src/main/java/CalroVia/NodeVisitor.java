package CalroVia;

/**
 * Visits the parts of a statement (SqlStatement.accept): the statement, its table, its columns, the
 * comparisons of its WHERE clause and its ORDER BY items.
 */
public interface NodeVisitor
{
  void visitNode(SqlStatement statement) throws ServiceException;

  void visitTableRef(FieldDefinition tableRef) throws ServiceException;

  void visitItem(ColumnReference item) throws ServiceException;

  void visitCondition(SearchCondition condition) throws ServiceException;

  void visitOrder(SortItem column) throws ServiceException;
}
