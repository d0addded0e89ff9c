/*
 * Rewrites parsed SQL statements before they run. processStatement first tries to move the
 * function-call columns of a join-free JoinQuery into a derived table. If it does, it prepares the
 * query again before the base rewriter walks it. During that walk, criteria comparisons that match
 * zero on integer columns are widened to also match a single-space string. Schema metadata for
 * resolving operands is loaded once per instance, and derived-table aliases come from a counter
 * shared by all instances.
 */
package CalroVia;

import java.util.ArrayList;
import java.util.List;

public class FunctionSubqueryRewriter extends AbstractQueryRewriter
{
  private final Connection2 settings;
  private TableDefinition schemaInfo;
  private final boolean replaceInvalidTypes;
  /**
   * Static counter shared by every instance; the first alias ends in 1000 and the next in 1001.
   */
  private static int uniqueCounter = 1000;

  public FunctionSubqueryRewriter(Connection2 settings)
  {
    this.settings = settings;
    // When ReplaceInvalidTypesWithNull is true, rewriteCriteria leaves every comparison unchanged.
    this.replaceInvalidTypes = settings.getBoolean("ReplaceInvalidTypesWithNull", false);
  }

  @Override
  public boolean processStatement(QueryObject query) throws Exception
  {
    SqlStatement statement = query.getStatement();
    if (extractServiceNowFunctions(statement))
    {
      QueryObject.prepare(query, settings, settings.getMetadataOptions());
    }
    return super.processStatement(query);
  }

  @Override
  protected Expression rewriteExpression(Expression expression) throws Exception
  {
    // Both sides of a logical expression go to the base rewriter before the whole expression does.
    if (expression instanceof LogicalExpression)
    {
      super.rewriteExpression(((LogicalExpression) expression).getLeft());
      super.rewriteExpression(((LogicalExpression) expression).getRight());
    }
    else if (expression instanceof Comparison)
    {
      return rewriteCriteria((Comparison) expression, expression);
    }
    return super.rewriteExpression(expression);
  }

  private Expression rewriteCriteria(Comparison comparison, Expression expression) throws ServiceException
  {
    // Only comparisons reached while the context is CRITERIA are considered.
    if (replaceInvalidTypes || context != ClauseType.CRITERIA)
    {
      return expression;
    }

    loadSchemaInfo();

    ResolvedOperand left = new ResolvedOperand();
    ResolvedOperand right = new ResolvedOperand();
    Operator operator = comparison.getOperator();

    // Returns unchanged when the operands cannot be resolved against the schema, so the column
    // below is read only after a successful resolve.
    if (!ConnectionHelper.resolveOperands(comparison, left, right, schemaInfo, operator, "other:internalname"))
    {
      return expression;
    }

    ColumnInfo column = left.getColumn();
    // Example: status = 0 on an INTEGER column becomes status = 0 OR status = ' ', while status >
    // 0, or any comparison on a VARCHAR column, is returned unchanged.
    if (operator != Operator.EQUAL && operator != Operator.NOT_EQUAL && operator != Operator.IN)
    {
      return expression;
    }
    if (column.getDataType() != java.sql.Types.INTEGER)
    {
      return expression;
    }

    if (isSimpleMatch(right))
    {
      return buildFallbackCondition(comparison, operator);
    }

    return expression;
  }

  private void loadSchemaInfo() throws ServiceException
  {
    if (schemaInfo == null)
    {
      String schemaName = session != null ? session.getSchemaName() : null;
      TableDefinition definition = ConnectionHelper.forConnection((Connection2) settings, schemaName);
      schemaInfo = definition;
    }
  }

  private boolean isSimpleMatch(ResolvedOperand right) throws ServiceException
  {
    if (right.getKind() == ConnectionHelper.ResultKind.LIST)
    {
      for (String value : right.getValues())
      {
        // toInt defaults to -1, so a non-numeric value never counts as zero; a list matches if any
        // element is 0.
        if (StringUtils.toInt(value, -1) == 0)
        {
          return true;
        }
      }
      return false;
    }
    return StringUtils.toInt(right.getValue(), -1) == 0;
  }

  private Expression buildFallbackCondition(Comparison comparison, Operator operator)
  {
    String column = ((FieldRef) comparison.getLeft()).getColumnName();
    // IN becomes = for the added comparison. <> is joined with AND, as in x <> 0 AND x <> ' ',
    // while = and IN are joined with OR, as in x IN (1,0) OR x = ' '.
    Operator newOperator = (operator == Operator.IN) ? Operator.EQUAL : operator;
    FieldRef fieldRef = new FieldRef(column);
    Literal literal = new Literal(ValueType.STRING, " ");
    LogicalOperator logicalOperator = (operator == Operator.NOT_EQUAL) ? LogicalOperator.And : LogicalOperator.Or;
    return new LogicalExpression(comparison, logicalOperator, new Comparison(fieldRef, newOperator, literal));
  }

  private boolean extractServiceNowFunctions(SqlStatement statement) throws Exception
  {
    boolean extracted = false;
    if (statement instanceof JoinQuery)
    {
      JoinQuery query = (JoinQuery) statement;
      ColumnList<ColumnReference> columns = query.getColumns();
      if (columns == null || columns.size() == 0)
      {
        return false;
      }
      ColumnList<ColumnReference> functionColumns = new ColumnList<>();
      List<ColumnReference> allColumns = new ArrayList<>(columns);
      // The statement is run first and its rows are checked against the column objects;
      // function-call columns not found there are the ones moved.
      QueryResult result = settings.getExecutor().execute(new ErrorListener(new QueryObject(statement), 1));
      List<?> names = result.getRows();
      for (ColumnReference column : columns)
      {
        if (column instanceof FunctionCall && (names != null && names.contains(column) ? false : true))
        {
          functionColumns.add(column);
        }
      }
      // Nothing is rewritten when no column or every column is a function call, or when the query
      // has joins.
      if (functionColumns.size() == 0 || functionColumns.size() == columns.size() || query.getJoins().size() > 0)
      {
        return false;
      }
      // The inner query reuses the base table, alias and condition and selects only the moved
      // function columns.
      JoinQuery innerQuery = new JoinQuery(query.getBase());
      innerQuery.setAlias(query.getAlias());
      innerQuery.setColumns(functionColumns);
      innerQuery.setCondition(query.getCondition());
      TableName tableName = TableName.of(innerQuery)
          .alias(withUniqueSuffix("SERVICE_NOW_FUNCTIONS_"))
          .build();
      query.getDerivedTables().add(tableName);
      int size = columns.size();
      for (int i = 0; i < size; i++)
      {
        ColumnReference column = columns.get(i);
        if (column instanceof FieldRef)
        {
          // Field columns without a table name are qualified with the outer query's alias, so they
          // stay tied to the base table once the derived table is added.
          columns.set(i, new FieldRef(column.getTableName() == null ? query.getAlias() : column.getTableName(), column.getColumnName()));
        }
      }
      for (ColumnReference column : functionColumns)
      {
        // Each moved column is replaced by a reference to the derived table under the column's
        // alias, which appends it to the end of the list.
        columns.remove(column);
        columns.add(new FieldRef(tableName, column.getAlias()));
      }
      // Restores the original column order by matching aliases against the copy taken before the
      // changes; e.g. a, f(b) AS fb, c keeps that order, with fb read from
      // SERVICE_NOW_FUNCTIONS_1000 on the first rewrite.
      ColumnList<ColumnReference> sortedColumns = new ColumnList<>();
      for (ColumnReference column : allColumns)
      {
        for (ColumnReference candidate : columns)
        {
          if (candidate.getAlias().equals(column.getAlias()))
          {
            sortedColumns.add(candidate);
            break;
          }
        }
      }
      query.setColumns(sortedColumns);
      extracted = true;
    }
    return extracted;
  }

  public static String withUniqueSuffix(String prefix)
  {
    return prefix + uniqueCounter++;
  }
}
