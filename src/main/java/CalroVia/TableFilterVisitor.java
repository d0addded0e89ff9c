/*
 * Scans a query's conditions for equality tests against string constants and remembers the schema
 * and table or routine name they fix. Only visitCondition does work; the table, statement, item
 * and order visits are empty. TABLE_NAME and TABLE_SCHEMA are recognised for any target, and the
 * target table given at construction enables more columns. Results are read through the getters
 * after the visit.
 */
package CalroVia;

final class TableFilterVisitor
  implements NodeVisitor
{
  /**
   * Both stay null until a matching condition is seen, and a later match overwrites an earlier
   * one. E.g. TABLE_SCHEMA = 'sales' AND TABLE_NAME = 'orders' leaves "sales" and "orders".
   */
  private String schemaName;
  private String tableName;
  /**
   * Compared case-insensitively with the names below; the default constructor leaves only the two
   * common columns in effect.
   */
  private final String targetTable;


  public TableFilterVisitor()
  {
    this.targetTable = "";
  }


  public TableFilterVisitor(String targetTable)
  {
    this.targetTable = targetTable;
  }


  @Override
  public void visitTableRef(FieldDefinition tableRef)
    throws ServiceException
  {
  }


  @Override
  public void visitNode(SqlStatement statement)
    throws ServiceException
  {
  }


  @Override
  public void visitItem(ColumnReference item)
    throws ServiceException
  {
  }


  @Override
  public void visitCondition(SearchCondition condition)
    throws ServiceException
  {
    // Only equality comparisons are considered; other conditions and operators are skipped.
    if (!(condition instanceof Comparison))
    {
      return;
    }
    Comparison comp = (Comparison) condition;
    if (comp.getOperator() != Operator.EQUAL)
    {
      return;
    }
    // Each branch needs a field reference on the left, a string constant on the right and a
    // case-insensitive match on the field name. The first matching branch sets its field and
    // returns.
    if (((comp.getLeft() instanceof FieldRef)) &&
        (comp.getRight().isConstant()) &&
        (comp.getRight().getConstant().getType() == ValueType.STRING) &&
        (StringUtils.equalsIgnoreCase(
                                 "TABLE_NAME",
                                 comp.getFieldName())))
    {
      this.tableName = comp.getRight().getConstant().getDefaultValue("");
      return;
    }
    if (((comp.getLeft() instanceof FieldRef)) &&
        (comp.getRight().isConstant()) &&
        (comp.getRight().getConstant().getType() == ValueType.STRING) &&
        (StringUtils.equalsIgnoreCase(
                                 "TABLE_SCHEMA",
                                 comp.getFieldName())))
    {
      this.schemaName = comp.getRight().getConstant().getDefaultValue("");
      return;
    }

    // For KEY_COLUMN_USAGE, the referenced table's schema and name also count, and so does the
    // constraint schema; both schema columns feed schemaName.
    if (StringUtils.equalsIgnoreCase(
                             this.targetTable,
                             "KEY_COLUMN_USAGE"))
    {
      if (((comp.getLeft() instanceof FieldRef)) &&
          (comp.getRight().isConstant()) &&
          (comp.getRight().getConstant().getType() == ValueType.STRING) &&
          (StringUtils.equalsIgnoreCase(
                                   "REFERENCED_TABLE_SCHEMA",
                                   comp.getFieldName())))
      {
        this.schemaName = comp.getRight().getConstant().getDefaultValue("");
        return;
      }
      else if (((comp.getLeft() instanceof FieldRef)) &&
               (comp.getRight().isConstant()) &&
               (comp.getRight().getConstant().getType() == ValueType.STRING) &&
               (StringUtils.equalsIgnoreCase(
                                        "REFERENCED_TABLE_NAME",
                                        comp.getFieldName())))
      {
        this.tableName = comp.getRight().getConstant().getDefaultValue("");
        return;
      }
      else if (((comp.getLeft() instanceof FieldRef)) &&
               (comp.getRight().isConstant()) &&
               (comp.getRight().getConstant().getType() == ValueType.STRING) &&
               (StringUtils.equalsIgnoreCase(
                                        "CONSTRAINT_SCHEMA",
                                        comp.getFieldName())))
      {
        this.schemaName = comp.getRight().getConstant().getDefaultValue("");
        return;
      }
    }
    // For ROUTINES, the routine schema stands in for the schema name.
    if (StringUtils.equalsIgnoreCase(
                             this.targetTable,
                             "ROUTINES"))
    {
      if (((comp.getLeft() instanceof FieldRef)) &&
          (comp.getRight().isConstant()) &&
          (comp.getRight().getConstant().getType() == ValueType.STRING) &&
          (StringUtils.equalsIgnoreCase(
                                   "ROUTINE_SCHEMA",
                                   comp.getFieldName())))
      {
        this.schemaName = comp.getRight().getConstant().getDefaultValue("");
        return;
      }
    }
    // For PARAMETERS, the specific schema and specific name fill the schema and the table.
    if (StringUtils.equalsIgnoreCase(
                             this.targetTable,
                             "PARAMETERS"))
    {
      if (((comp.getLeft() instanceof FieldRef)) &&
          (comp.getRight().isConstant()) &&
          (comp.getRight().getConstant().getType() == ValueType.STRING) &&
          (StringUtils.equalsIgnoreCase(
                                   "SPECIFIC_SCHEMA",
                                   comp.getFieldName())))
      {
        this.schemaName = comp.getRight().getConstant().getDefaultValue("");
        return;
      }
      if (((comp.getLeft() instanceof FieldRef)) &&
          (comp.getRight().isConstant()) &&
          (comp.getRight().getConstant().getType() == ValueType.STRING) &&
          (StringUtils.equalsIgnoreCase(
                                   "SPECIFIC_NAME",
                                   comp.getFieldName())))
      {
        this.tableName = comp.getRight().getConstant().getDefaultValue("");
        return;
      }
    }

    // For proc, the db column gives the schema.
    if (StringUtils.equalsIgnoreCase(
                             this.targetTable,
                             "proc"))
    {
      if (((comp.getLeft() instanceof FieldRef)) &&
          (comp.getRight().isConstant()) &&
          (comp.getRight().getConstant().getType() == ValueType.STRING) &&
          (StringUtils.equalsIgnoreCase(
                                   "db",
                                   comp.getFieldName())))
      {
        this.schemaName = comp.getRight().getConstant().getDefaultValue("");
        return;
      }
    }
  }


  @Override
  public void visitOrder(SortItem column)
    throws ServiceException
  {
  }


  /**
   * Null when no condition named a schema.
   */
  public String getSchemaName()
  {
    return (this.schemaName);
  }


  /**
   * Null when no condition named a table or routine.
   */
  public String getTableName()
  {
    return (this.tableName);
  }
}
