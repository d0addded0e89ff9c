/*
 * Turns parameter rows into a list filter. readRows copies each row of a RowSet into a tuple of
 * scalar values. toParameterRows and collectValues turn those tuples into literal operands, and
 * buildSqlFragment quotes the operands into a parenthesised list of tuples after the list
 * operator. Null columns become NULL literals, and includesNulls decides whether they are kept or
 * written. Non-null values are passed on as strings made by the session formatter, so the SQL side
 * sees quoted text rather than typed values.
 */
package CalroVia;

import java.util.ArrayList;
import java.util.List;

/*
 * Filter whose right-hand side is a list of constant value tuples, rendered as
 * an IN, IS NOT DISTINCT FROM or IS DISTINCT FROM expression.
 */
class ValueListFilter extends ParameterFilter {
  /**
   * Row-set type code this filter accepts. matchesType compares incoming rows against it, and
   * derive carries it into copies.
   */
  private int typeCode;

  ValueListFilter(QueryRequest qr,
                  String lhsColumnName,
                  ListCondition schemaColumnType,
                  boolean isDisjunction,
                  QueryInfo qi,
                  RootType lhsRootType,
                  ParameterFilter.ElementType elementType,
                  int typeCode) {
    super(qr,
          lhsColumnName,
          schemaColumnType,
          isDisjunction,
          qi,
          lhsRootType,
          elementType);

    this.typeCode = typeCode;
  }

  @Override
  protected Filter
  derive(QueryRequest qr,
         String lhsColumnName,
         Condition schemaColumnType,
         boolean isDisjunction,
         QueryInfo qi,
         RootType lhsRootType)
  {
    // The copy keeps this filter's element type and type code. The condition must be a
    // ListCondition, or the cast fails.
    return new ValueListFilter(qr,
                               lhsColumnName,
                               (ListCondition)schemaColumnType,
                               isDisjunction,
                               qi,
                               lhsRootType,
                               getElementType(),
                               typeCode);
  }

  @Override
  protected boolean matchesType(RowSet parameterValues) throws Exception {
    return (parameterValues.getTypeCode() == typeCode);
  }

  @Override
  protected Value
  readRows(RowSet parameterValues) throws Exception {
    // A null row set yields null rather than an empty collection.
    if (parameterValues == null) {
      return null;
    }

    ValueRows parameterRows = new ValueRows(getSession());

    // Each row becomes a tuple; rows made only of nulls are kept only when
    // nulls are included.
    int arity = 0;
    ColumnInfo[] colInfo = parameterValues.getColumns();

    boolean ok = startRows(parameterValues);
    // arity counts only the rows that are kept, so withinLimit caps the number of tuples
    // collected, not the number read. Skipped all-null rows don't count toward it.
    while (ok && withinLimit(arity)) {
      boolean wasAllNulls = true;
      MutableTuple valuesRow = new ArrayTuple();
      for (int i = 0; i < colInfo.length; i++) {
        Object columnValue = parameterValues.getValue(i);

        wasAllNulls &= (columnValue == null);
        valuesRow.add(new ScalarValue(columnValue, colInfo[i].getType(), getSession().getValueContext()));
      }

      // The cursor advances before the keep decision, so ok tells whether another row exists. ok
      // is handed to finishRows once the loop stops, whether the rows ran out or the limit was
      // reached.
      ok = parameterValues.next();
      if (includesNulls() || !wasAllNulls) {
        parameterRows.add(valuesRow);
        arity++;
      }
    }

    finishRows(ok, parameterValues);

    return parameterRows;
  }

  @Override
  protected List<QueryResultSet[]>
  toParameterRows(Value filterParameter) throws Exception {
    ValueRows parameterRows = (ValueRows)filterParameter;

    List<QueryResultSet[]> newParams = new ArrayList<QueryResultSet[]>();

    for (Value row : parameterRows.keySet()) {
      ValueTuple value = (ValueTuple)row;
      QueryResultSet[] callBackParams = new QueryResultSet[value.size()];
      int index = 0;
      for (Value colValue : value) {
        if (colValue.isNull()) {
          // A null column becomes a NULL-typed literal, so the callback still gets one entry per
          // column.
          callBackParams[index++] =
            new Literal(new ColumnType(DataType.NULL, "NULL"));
        } else {
          // Non-null values are formatted and passed as strings.
          String v = getSession().getFormatter(false).format(colValue.getValue());

          callBackParams[index++] = new Literal(new ColumnType(DataType.STRING, v));
        }
      }

      newParams.add(callBackParams);
    }

    return newParams;
  }

  @Override
  protected String
  buildSqlFragment(boolean wantRHSOperand) throws Exception {
    List<Operand[]> rhsOperand = getOperands(wantRHSOperand);
    if (rhsOperand == null || rhsOperand.isEmpty()) {
      return null;
    }

    ListOperator scalarOperator = ((ListCondition)getCondition()).getOperator();
    String rhsFragment;
    // Any operator other than IN and NOT_DISTINCT_FROM falls through to IS DISTINCT FROM.
    if (scalarOperator.equals(ListOperator.IN)) {
      rhsFragment = "IN (";
    } else if (scalarOperator.equals(ListOperator.NOT_DISTINCT_FROM)) {
      rhsFragment = "IS NOT DISTINCT FROM (";
    } else {
      rhsFragment = "IS DISTINCT FROM (";
    }

    StringBuilder completeExpression = new StringBuilder();
    completeExpression.append(rhsFragment);
    // Length just after the prefix. It is checked at the end to tell whether any tuple was
    // written.
    int parenPos = completeExpression.length();

    StringBuilder currentTuple = new StringBuilder();
    boolean needsComma = false;
    for (Operand[] stringValue : rhsOperand) {
      boolean needsTupleComma = false;

      currentTuple.setLength(0);

      for (Operand v : stringValue) {
        if (v.isNull()) {
          // Nulls are written only when the filter includes them.
          if (includesNulls()) {
            if (needsTupleComma) {
              currentTuple.append(",");
            }
            currentTuple.append("NULL");
            needsTupleComma = true;
          }

          continue;
        }

        String value = (String)v.getValue();
        if (needsTupleComma) {
          currentTuple.append(",");
        }
        // Single quotes are doubled, so O'Neil is written as 'O''Neil'.
        currentTuple.append("'").append(value.replace("'", "''")).append("'");
        needsTupleComma = true;
      }

      // A tuple whose columns were all null and skipped leaves nothing behind, so it is left out
      // instead of emitting ().
      if (currentTuple.length() == 0) {
        continue;
      }

      if (needsComma) {
        completeExpression.append(",");
      }

      completeExpression.append('(');
      // Example: with includesNulls true, rows (1,'a') and (null,'b') render as IN
      // (('1','a'),(NULL,'b')).
      completeExpression.append(currentTuple);
      completeExpression.append(')');

      needsComma = true;
    }

    /*
     * Nothing was appended after the operator prefix, so there is no
     * expression to return.
     */
    if (parenPos == completeExpression.length()) {
      return null;
    }

    completeExpression.append(")");

    return completeExpression.toString();
  }

  @Override
  protected List<Operand[]>
  collectValues(boolean wantRHSOperand) throws Exception {
    ValueSet inList = (ValueSet)getParameter(wantRHSOperand);

    if (inList == null || inList.size() == 0) {
      return null;
    }

    List<Operand[]> values = new ArrayList<Operand[]>();
    for (Value row : inList.keySet()) {
      ValueTuple value = (ValueTuple)row;
      Operand[] literals = new Operand[value.size()];

      int index = 0;
      for (Value colValue : value) {
        Literal inexpr;
        if (colValue.isNull()) {
          inexpr = new Literal(ColumnType.nullType());
        } else {
          // Non-null values are formatted and passed as strings.
          String v = getSession().getFormatter(false).format(colValue.getValue());
          inexpr = new Literal(new ColumnType(DataType.STRING, v));
        }
        // Each literal is wrapped with this filter's condition and column name and given the
        // session, so the operand carries its binding context.
        BoundOperand parent = new BoundOperand(inexpr, getCondition(), getColumnName());
        parent.setSession(getSession());

        literals[index++] = parent;
      }

      values.add(literals);
    }

    // Callers get null rather than an empty list when there is nothing to bind.
    return values.isEmpty() ? null : values;
  }
}
