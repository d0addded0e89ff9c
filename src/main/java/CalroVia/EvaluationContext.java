package CalroVia;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * The context the SQL functions of a SELECT list are computed in, row by row: the row whose
 * columns the arguments name, and the script context whose registry holds the functions (as
 * formatters, rssbus.formatters.&lt;name&gt;). The aggregates (COUNT, SUM, AVG, MIN, MAX) are not
 * computed here.
 */
public class EvaluationContext
{
  private final Connection3 context = new Connection3(ExtensionRegistry.createDefault(), null, new Hashtable<String, Object>(), null);
  private final ExtensionLoader loader = new ExtensionLoader();
  private final HashMap<String, FunctionInfo> functions = new HashMap<String, FunctionInfo>();
  private ChoiceRecord row;

  /**
   * Computes each function of the SELECT list but the aggregates for each row, with its arguments
   * (literals, the row's columns and nested calls), and sets the value in the row under the
   * column's alias, else its name.
   *
   * @throws ServiceException if no class holds a function, or a function refuses its arguments
   */
  public static void computeFunctions(SelectStatement select, List<ChoiceRecord> rows) throws ServiceException
  {
    EvaluationContext evaluation = new EvaluationContext();
    for (ChoiceRecord row : rows)
    {
      evaluation.row = row;
      for (ColumnReference column : select.getColumns())
      {
        if (column instanceof FunctionCall && !((FunctionCall) column).isAggregate())
        {
          String value = toText(evaluation.evaluate(column));
          row.setValue(column.getAlias() != null ? column.getAlias() : column.getName(), value);
        }
      }
    }
  }

  private Object evaluate(QueryResultSet expression) throws ServiceException
  {
    if (expression instanceof FunctionCall)
    {
      FunctionCall call = (FunctionCall) expression;
      Object[] args = new Object[call.getArguments().size()];
      for (int i = 0; i < args.length; i++)
      {
        args[i] = evaluate(call.getArguments().get(i));
      }
      FunctionInfo function = function(call.getName());
      if (function instanceof SqlFunction)
      {
        try
        {
          return ((SqlFunction) function).evaluate(this, args);
        }
        catch (ServiceException e)
        {
          throw e;
        }
        catch (Exception e)
        {
          throw new QueryException(call.getName(), StringUtils.getMessage(e), e);
        }
      }
      String[] params = new String[args.length];
      for (int i = 0; i < args.length; i++)
      {
        params[i] = toText(args[i]);
      }
      return ((AbstractFunction) function).evaluate(params);
    }
    if (expression instanceof ColumnReference)
    {
      return row.getValue(((ColumnReference) expression).getName());
    }
    return expression.evaluateResult().getDefaultValue(null);
  }

  /**
   * The function of the name, loaded once, as ExtensionLoader loads a formatter.
   */
  private FunctionInfo function(String name) throws ServiceException
  {
    FunctionInfo function = functions.get(name.toLowerCase());
    if (function == null)
    {
      function = loader.loadFormatter(name, context);
      if (!(function instanceof AbstractFunction))
      {
        throw ErrorFactory.newError(name, "The formatter '{0}' is not a SQL function.", name);
      }
      functions.put(name.toLowerCase(), function);
    }
    return function;
  }

  /**
   * The text of a function's value (a decimal without exponent).
   */
  static String toText(Object value)
  {
    return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : StringUtils.valueOf(value);
  }
}
