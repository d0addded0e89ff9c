/*
 * Translates a parsed SELECT into the sysparm_ query string of a ServiceNow Table API request. The
 * constructor finds joins and aliases the joined tables. setColumns resets the field maps through
 * initFields, visit records requested fields and aggregate parameters, and buildUrl assembles
 * fields, aggregates, grouping, the URL-encoded filter and sort, limit and offset. Conditions,
 * sorts or groupings that cannot be sent are recorded in the inherited errors list, and buildUrl
 * then drops the row limit so the rows can be processed after reading. initFields must run before
 * visit, buildUrl or exceedsMaxLength, which use the collections it creates.
 */
package CalroVia;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

public class TableApiQueryBuilder extends AbstractQueryBuilder
{
  public static final String SYSPARM_FIELDS = "sysparm_fields";
  public static final String SYSPARM_QUERY = "sysparm_query";
  public static final String SYSPARM_LIMIT = "sysparm_limit";
  public static final String SYSPARM_OFFSET = "sysparm_offset";
  /**
   * canSendFields sends the joined field list only when it is shorter than this many characters,
   * and exceedsMaxLength reports lists longer than it.
   */
  private static final int MAX_QUERY_LENGTH = 1600;
  private static final String DOT = ".";
  private static final String COMMA = ",";
  private static final String AMPERSAND = "&";
  private static final String CARET = "^";
  /**
   * Joins the two sides of an OR inside one encoded query; appendCondition uses it when the OR is
   * nested or the filter is not in the simple form.
   */
  private static final String OR_OPERATOR = "^OR";
  /**
   * Separates whole encoded queries whose matches are combined; appendCondition uses it only for a
   * top-level OR while simpleQuery holds, e.g. (a=1 AND b=2) OR c=3 becomes a=1^b=2^NQc=3.
   */
  private static final String NEW_QUERY_OPERATOR = "^NQ";
  private static final String ORDER_BY = "ORDERBY";

  // Parameters
  private int limit;

  // Fields, parameters and aliases
  private HashMap<String, String> fieldAliases;
  /**
   * API field names to request, in selection order and without duplicates; ItemURL is never
   * listed, and sys_id is requested in its place.
   */
  private ArrayList<String> fields;
  /**
   * Aggregate parameters keyed by name, e.g. sysparm_sum_fields mapped to its column list or
   * sysparm_count mapped to a single true; buildUrl joins each list with commas.
   */
  private HashMap<String, ArrayList<String>> extraParams;
  /**
   * Plain field names from GROUP BY, rebuilt by every collectGroupBy call and null before the
   * first.
   */
  private ArrayList<String> groupByFields;
  /**
   * Maps the stats_ key of each aggregate, such as stats_sum_amount or stats_count, to the alias
   * given in SQL or else to the function name.
   */
  private final HashMap<String, String> statsAliases = new HashMap<String, String>();
  /**
   * Maps each alias.field name requested for a joined table back to its table.field form.
   */
  private final HashMap<String, String> linkedFieldNames = new HashMap<String, String>();

  // Configuration
  private boolean nullAsEmpty = false;
  /**
   * Decides whether a null comparison may be sent as EMPTY on a column that is neither text nor a
   * date type covered by dateNullAllowed; see isNullable.
   */
  private boolean nullAllowed = false;
  /**
   * Lets DATE, TIMESTAMP and TIME columns compare against EMPTY; when false, they fall back to the
   * nullAllowed rule.
   */
  private boolean dateNullAllowed = false;
  /**
   * Lets appendSortClause send an ORDERBY for any field; otherwise only sys_id can be sorted in
   * the request.
   */
  private boolean orderByIds = false;

  // State
  private boolean hasItemUrl = false;
  /**
   * Set when the selection names ItemURL, either as an ItemUrlCondition or through its alias.
   */
  private boolean itemUrlSelected = false;
  /**
   * Fixed at construction by JoinChecker; it gates alias resolution and lets fields be sent even
   * when every column is selected.
   */
  private boolean joinEnabled = false;
  /**
   * Maps each join source's name to the field name in its join condition whose owner matches the
   * base table; filled once by initAliases.
   */
  private final HashMap<String, String> tableAliases = new HashMap<String, String>();

  // Building state
  private boolean simpleQuery = true;
  /**
   * Set by readRows so that isGrouped stays false and no group parameters are sent.
   */
  private boolean rowsOnly = false;
  /**
   * TRUE skips every comparison and ALL skips those on fields with a display value path; FALSE
   * makes isNullable refuse EMPTY for columns outside its text and allowed-date cases.
   */
  private ChoiceMode displayMode = ChoiceMode.NONE;

  public TableApiQueryBuilder(SqlStatement statement, QueryStats queryStats)
  {
    this.statement = statement;
    this.queryStats = queryStats;
    this.joinEnabled = JoinChecker.check(statement);
    if (joinEnabled)
    {
      // Aliases are built once here, before any visit or condition reads them through
      // registerJoinedField and resolveAlias.
      initAliases((JoinQuery)statement);
    }
  }

  /**
   * Returns the effective url query string for the given statements
   */
  @Override
  public String buildUrl() throws ServiceException
  {
    // A statement that is not a SelectStatement makes this cast throw ClassCastException.
    SelectStatement select = (SelectStatement) statement;
    StringBuilder url = new StringBuilder("?");

    // fields & display
    ColumnList columns = select.getColumns();
    // Fields and aggregates are skipped when the only column is an ItemUrlCondition, so the
    // service returns its full rows.
    if (!(columns.get(0) instanceof ItemUrlCondition) || columns.size() != 1)
    {
      // fieldAliases now holds only the columns visit did not consume; if that single leftover is
      // an unselected ItemURL, every real column was requested and the field list is left out.
      if (!hasItemUrl || itemUrlSelected || fieldAliases.size() != 1 || !fieldAliases.containsKey(StringUtils.normalize("ItemURL")))
      {
        String fieldList = StringUtils.join(COMMA, fields);
        if (canSendFields(fieldList))
        {
          url.append(TableApiQueryBuilder.SYSPARM_FIELDS).append("=").append(fieldList).append(AMPERSAND);
        }
      }

      // extra params (for functions)
      Enumeration keys = StringUtils.keys(extraParams);
      // E.g. SUM(amount) and COUNT(id) add sysparm_sum_fields=amount& and sysparm_count=true&.
      while (keys.hasMoreElements())
      {
        String key = (String) keys.nextElement();
        url.append(key).append("=").append(StringUtils.join(COMMA, extraParams.get(key))).append(AMPERSAND);
      }
    }

    // collect group by fields
    collectGroupBy(select);

    // group by
    if (isGrouped())
    {
      // collectGroupBy has just run, so isGrouped reflects this statement; its false result for a
      // non-field GROUP BY is not checked here, but the errors it records drop the limit below.
      url.append("sysparm_group_by=").append(StringUtils.join(COMMA, groupByFields)).append(AMPERSAND);
      StringBuilder havingBuilder = new StringBuilder();
      // appendHaving may leave partial text when it fails, so its result is checked before the
      // clause is sent; e.g. SUM(amount) > 100 goes out as the encoded form of SUM^amount^>^100.
      if (appendHaving(select, havingBuilder) && havingBuilder.length() > 0)
      {
        url.append("sysparm_having=").append(StringUtils.urlEncode(havingBuilder.toString())).append(AMPERSAND);
      }
    }

    // filter
    StringBuilder whereBuilder = new StringBuilder();
    if (statement.getWhereClause() != null)
    {
      // With justValue false every supported comparison is kept; unsupported ones are recorded in
      // errors, and inside an AND the other side still goes out.
      appendCondition(statement.getWhereClause(), whereBuilder, null, false, 0);
    }
    StringBuilder queryBuilder = new StringBuilder();
    queryBuilder.append(whereBuilder);
    // The sort follows the filter after a caret, e.g. a=1^ORDERBYsys_id, or stands alone when
    // there is no WHERE; a false result means nothing was appended.
    boolean sorted = appendSortClause(select, queryBuilder);
    if (queryBuilder.length() > 0)
    {
      url.append(TableApiQueryBuilder.SYSPARM_QUERY).append("=");
      url.append(StringUtils.urlEncode(queryBuilder.toString()));
      url.append(AMPERSAND);
    }

    // the rows are filtered, sorted or made distinct after they are read: LIMIT cannot cap the request
    if (!sorted || !errors.isEmpty() || select.isDistinct())
    {
      // The limit field itself is cleared, so getEffectiveLimit here and in any later
      // buildTableUrl call falls back to defaultLimit.
      limit = 0;
    }

    // max query size
    url.append(TableApiQueryBuilder.SYSPARM_LIMIT).append("=").append(getEffectiveLimit()).append(AMPERSAND);

    // offset
    if (StringUtils.orDefault(offset, 0) != 0)
    {
      // A null offset counts as zero and adds no parameter.
      url.append(TableApiQueryBuilder.SYSPARM_OFFSET).append("=").append(offset).append(AMPERSAND);
    }

    // The string keeps a trailing ampersand, e.g. ?sysparm_fields=number&sysparm_limit=100& for a
    // default limit of 100.
    return url.toString();
  }

  private boolean canSendFields(String fieldList)
  {
    // E.g. selecting two of ten columns without a join sends those two; selecting all ten leaves
    // fieldAliases empty and sends no list, so full rows come back.
    return ((fieldList.length() < MAX_QUERY_LENGTH) && (fields.size() > 0) && (fieldAliases.size() > 0 || joinEnabled));
  }

  /**
   * Generate query for (multiple) table call
   */
  public String buildTableUrl(FilteredStatement joinStatement, String tableName, String joinedTable) throws ServiceException
  {
    // Filters on a tablename field: IN lists joinedTable when it differs from tableName, otherwise
    // tableName is converted to its system name.
    String fr = "";
    if (!StringUtils.equalsIgnoreCase(joinedTable, tableName) ){
      fr = "tablenameIN" + joinedTable;
    }
    else {
      fr = "tablename=" + AbstractTableSource.toSystemName(StringUtils.normalize(tableName), false);
    }

    if (joinStatement.getWhereClause() != null)
    {
      StringBuilder builder = new StringBuilder();
      // justValue true keeps only comparisons on sys_updated_on; others fail, so under an AND only
      // the sys_updated_on side survives.
      appendCondition(joinStatement.getWhereClause(), builder, null, true, 0);
      if (builder.length() > 0)
      {
        fr += CARET + builder;
      }
    }

    UrlBuilder urlBuilder = new UrlBuilder("");
    // Uses the same limit rule as buildUrl, so a limit cleared there applies here too.
    urlBuilder.addParam(SYSPARM_LIMIT, StringUtils.intToString(getEffectiveLimit()));
    if (StringUtils.orDefault(offset, 0) != 0)
    {
      urlBuilder.addParam(SYSPARM_OFFSET, StringUtils.valueOf(offset));
    }
    urlBuilder.addParam(SYSPARM_QUERY, fr);
    return urlBuilder.toString();
  }

  @Override
  public void setColumns(ColumnList<ColumnReference> columns) throws ServiceException
  {
    // Fresh maps must exist before super.setColumns runs, so that visit, which writes to them,
    // works on this selection only.
    initFields();
    super.setColumns(columns);
  }

  /**
   * Resets the url builder variables
   */
  public void initFields()
  {
    // Keys are normalized column names; values are the API names from other:projection, else
    // other:internalname, which visit uses to rename the selection.
    fieldAliases = new HashMap<String, String>();
    for (ColumnInfo column : queryStats.getColumns())
    {
      if (StringUtils.isBlank(column.getName()))
      {
        continue;
      }

      // hasItemUrl is never reset, so once seen it stays true across repeated calls.
      if (!hasItemUrl && StringUtils.equalsIgnoreCase(column.getName(), "ItemURL"))
      {
        hasItemUrl = true;
      }

      String alias = StringUtils.firstNonBlank(column.getAttribute("other:projection"), column.getAttribute("other:internalname"));
      fieldAliases.put(StringUtils.normalize(column.getName()), alias);
    }

    fields = new ArrayList<String>();
    extraParams= new HashMap<String, ArrayList<String>>();
  }

  @Override
  public boolean visit(ColumnReference columnRef) throws ServiceException
  {
    // field reference
    if (columnRef instanceof FieldRef)
    {
      FieldRef fieldRef = (FieldRef)columnRef;
      // Normalized so it matches the normalized keys of fieldAliases.
      String name = StringUtils.normalize(fieldRef.getName());

      if (columnRef instanceof ItemUrlCondition && hasItemUrl)
      {
        itemUrlSelected = true;
      }

      // Registers a joined field as alias.field, or returns null when the field's table has no
      // join alias.
      String aliasedName = registerJoinedField(fieldRef);
      if (fieldAliases.containsKey(name))
      {
        String alias = fieldAliases.get(name);
        // Removing the entry marks the column as selected; buildUrl and canSendFields count the
        // leftovers, and a repeat of the same column skips this branch.
        fieldAliases.remove(name);
        if (!StringUtils.isBlank(alias))
        {
          name = StringUtils.normalize(alias);
        }

        if (StringUtils.equalsIgnoreCase(name, "ItemURL"))
        {
          itemUrlSelected = true;
          // ItemURL is not an API field; it is rebuilt from sys_id, which is requested once in its
          // place.
          if (!fields.contains("sys_id"))
          {
            fields.add("sys_id");
          }
        }

        // A joined field is requested under its alias.field name, otherwise under its API name.
        String alias2 = StringUtils.isBlank(aliasedName) ? name : aliasedName;
        if (!fields.contains(alias2) && !StringUtils.equalsIgnoreCase(alias2, "ItemURL"))
        {
          fields.add(alias2);
        }
      }
      else if (!StringUtils.isBlank(aliasedName) && !fields.contains(aliasedName))
      {
        // Columns unknown to fieldAliases are requested only when they belong to a joined table.
        fields.add(aliasedName);
      }

      // Field references are always accepted, even when nothing was added.
      return true;
    }

    // function
    if (columnRef instanceof FunctionCall && ((FunctionCall) columnRef).isAggregate())
    {
      FunctionCall function = (FunctionCall)columnRef;
      String name = StringUtils.normalize(function.getName());

      boolean isCount = StringUtils.equalsIgnoreCase(name, "count");
      // count maps to sysparm_count and other aggregates to sysparm_<name>_fields, e.g. avg gives
      // sysparm_avg_fields.
      String fieldsKey = "sysparm_" + name + (isCount ? "" : "_fields");

      ArrayList<String> list;
      // The list exists before the argument check, so a call rejected below still leaves its key
      // in extraParams.
      if (!extraParams.containsKey(fieldsKey))
      {
        list = new ArrayList<String>();
        extraParams.put(fieldsKey, list);
      }
      else
      {
        list = extraParams.get(fieldsKey);
      }

      // Only single-argument aggregates can be sent; returning false rejects the column.
      if (function.getArguments().size() != 1)
      {
        return false;
      }

      if (function.getArguments().get(0) instanceof FieldRef)
      {
        String argName = ((FieldRef)function.getArguments().get(0)).getName();
        // Recorded before the duplicate check, so every call refreshes the alias; e.g. SUM(amount)
        // AS total maps stats_sum_amount to total.
        statsAliases.put("stats_" + name + (isCount ? "" : "_" + argName), StringUtils.firstNonBlank(function.getAlias(), name));
        if (!list.contains(argName))
        {
          if (isCount)
          {
            // COUNT sends a single true whatever its argument, so COUNT(a) and COUNT(b) share one
            // sysparm_count=true.
            if (list.size() == 0)
            {
              list.add("true");
            }
          }
          else
          {
            try
            {
              // Sends the column's API name; any exception while resolving it rejects the
              // aggregate.
              list.add(ConnectionHelper.getColumn(argName, queryStats).getName());
            }
            catch (Exception e)
            {
              return false;
            }
          }

          return true;
        }
      }
    }

    // Non-aggregate functions, non-field arguments and arguments already listed fall through to
    // the superclass.
    return super.visit(columnRef);
  }

  public int getEffectiveLimit() throws ServiceException
  {
    // E.g. limit 50, offset 10 and defaultLimit 100 give min(100, 40) = 40 rows; a limit of zero
    // or less yields defaultLimit.
    if (limit > 0)
    {
      return Math.min(defaultLimit, limit - StringUtils.orDefault(offset, 0));
    }

    return defaultLimit;
  }

  @Override
  public boolean validate(QueryResultSet condition, ArrayList<ValidationMessage> messages, boolean join)
  {
    try
    {
      // Runs the full translation into a discarded builder, so the check still changes errors and
      // simpleQuery.
      return appendCondition(condition, new StringBuilder(), null, false, 0);
    }
    catch (ServiceException e)
    {
      return false;
    }
  }

  public boolean appendCondition(QueryResultSet condition, StringBuilder builder, String prefix, boolean justValue, int level) throws ServiceException
  {
    if (condition instanceof CompoundCondition)
    {
      CompoundCondition logical = (CompoundCondition)condition;
      LogicalOperator logicalOperator = logical.getOperator();

      // A prefix reaches a compound only through NOT, so NOT over AND/OR is not translated; it is
      // recorded as an error, as is an unknown operator.
      if (logicalOperator == LogicalOperator.Unknown || prefix != null)
      {
        errors.add(new QueryError(logical, QueryErrorKind.Where));
        return false;
      }

      StringBuilder leftBuilder = new StringBuilder();
      boolean isLeftLogical = logical.getLeft() instanceof CompoundCondition;
      // Nested AND/OR children get level + 1 while comparisons keep the parent's level, so
      // top-level comparisons see 0 and those one group deep see 1.
      boolean leftResult = appendCondition(logical.getLeft(), leftBuilder, null, justValue, isLeftLogical ? level + 1 : level);
      StringBuilder rightBuilder = new StringBuilder();
      boolean isRightLogical = logical.getRight() instanceof CompoundCondition;
      boolean rightResult = appendCondition(logical.getRight(), rightBuilder, null, justValue, isRightLogical ? level + 1 : level);
      if (leftResult && rightResult)
      {
        if (level == 0)
        {
          // simpleQuery starts true and no method sets it back, so once false it stays false for
          // later calls as well. Each top-level AND/OR needs a grouped side, and no comparison may
          // sit deeper than one group; e.g. a=1 OR b=2 clears it and is sent as a=1^ORb=2.
          simpleQuery = simpleQuery && (isLeftLogical || isRightLogical);
        }
        String separator;
        if (logicalOperator == LogicalOperator.And)
        {
          separator = CARET;
        }
        else if (level == 0 && simpleQuery)
        {
          separator = NEW_QUERY_OPERATOR;
        }
        else
        {
          separator = OR_OPERATOR;
        }

        builder.append(leftBuilder).append(separator).append(rightBuilder);
      }
      else
      {
        // When one side of an AND cannot be sent, the other still narrows the rows; the failed
        // side's recorded error makes buildUrl drop the limit.
        if (leftResult && logicalOperator == LogicalOperator.And)
        {
          builder.append(leftBuilder);
        }
        else if (rightResult && logicalOperator == LogicalOperator.And)
        {
          builder.append(rightBuilder);
        }
        else
        {
          // An OR with a failed side sends neither side.
          errors.add(new QueryError(logical, QueryErrorKind.Where));
        }
      }

      return leftResult && rightResult;
    }
    else if (condition instanceof NotCondition)
    {
      // NOT toggles the prefix, so NOT NOT a cancels back to a plain comparison.
      return appendCondition(((NotCondition) condition).getOperand(), builder, prefix == null ? "NOT" : null, justValue, level);
    }
    else if (condition instanceof Comparison)
    {
      // A comparison two or more groups deep rules out the ^NQ form at the top.
      if (level > 1)
      {
        simpleQuery = false;
      }

      boolean result = appendComparison((Comparison) condition, builder, prefix, justValue);
      if (!result)
      {
        errors.add(new QueryError(condition, QueryErrorKind.Where));
        // A failed comparison also rules out the ^NQ form.
        simpleQuery = false;
      }

      return result;
    }
    // Any other condition type is rejected without an error being recorded.
    return false;
  }

  private boolean appendComparison(Comparison comparison, StringBuilder builder, String prefix, boolean justValue) throws ServiceException
  {
    QueryResultSet leftExpr = comparison.getLeft();
    Operator operator = comparison.getOperator();
    QueryResultSet rightExpr = comparison.getRight();

    // Contains(field, 'x') IS ... is treated as a CONTAINS comparison; if resolveComparison fails,
    // its operands are taken from the function arguments below.
    if (operator == Operator.IS && leftExpr instanceof FunctionCall && StringUtils.equalsIgnoreCase(((FunctionCall) leftExpr).getName(), "Contains"))
    {
      operator = Operator.CONTAINS;
    }
    // Under NOT every operator except LIKE is replaced by its negation; LIKE keeps its operator
    // and is negated in parseLikePattern. An operator with no negation, such as CONTAINS, rejects
    // the comparison.
    if (StringUtils.equalsIgnoreCase(prefix, "NOT") && operator != Operator.LIKE && (operator = negate(operator)) == null)
    {
      return false;
    }

    // IS and IS NOT are sent only against a null literal, compared by reference with
    // Literal.nullLiteral().
    boolean isNull = (operator == Operator.IS || operator == Operator.IS_NOT) && rightExpr == Literal.nullLiteral();
    if (!(isSupportedOperator(operator) || isNull))
    {
      return false;
    }

    ResolvedOperand left = new ResolvedOperand();
    ResolvedOperand right = new ResolvedOperand();
    if (!ConnectionHelper.resolveComparison(comparison, left, right, queryStats, operator, "other:internalname"))
    {
      if (Operator.CONTAINS != operator)
      {
        return false;
      }
      
      resolveOperands(comparison, left, right, queryStats);
    }

    // buildTableUrl passes justValue true, which keeps only sys_updated_on comparisons.
    if (justValue && !StringUtils.equalsIgnoreCase(left.getName(), "sys_updated_on"))
    {
      return false;
    }

    // Skip fields filtered by display value
    if (displayMode == ChoiceMode.TRUE || (displayMode == ChoiceMode.ALL && !StringUtils.isBlank(left.getField().getAttribute("other:displayvaluepath"))))
    {
      return false;
    }

    String operatorStr = toOperatorSymbol(operator);
    String value = right.value;
    String dataType = left.field.getAttribute("other:internaldatatype");

    // Columns without other:filterable count as filterable.
    if (!StringUtils.toBoolean(left.field.getAttribute("other:filterable"), true))
    {
      return false;
    }

    if (Operator.IN == operator || Operator.NOT_IN == operator)
    {
      // E.g. state IN (1, 2) on an Integer column is sent as stateIN1,2.
      if (!StringUtils.contains(new String[] { "string", "Integer", "GUID" }, dataType, true))
      {
        return false;
      }

      value = StringUtils.join(COMMA, right.getValues());
    }
    else if (Operator.LIKE == operator)
    {
      boolean isNot = StringUtils.equalsIgnoreCase(prefix, "NOT");
      // Only leading and/or trailing wildcards are supported
      String[] parts = parseLikePattern(value, operatorStr, isNot);
      if (parts == null)
      {
        return false;
      }

      operatorStr = parts[1];
      value = parts[0];
    }

    // A null value becomes EMPTY where isNullable allows it, e.g. name IS NULL goes out as
    // nameISEMPTY and IS NOT NULL as nameISNOTEMPTY.
    if (right.getKind() == ValueType.NULL)
    {
      if (!isNullable(left))
      {
        return false;
      }

      value = "EMPTY";
    }
    else if (StringUtils.equalsIgnoreCase(dataType, "glide_time"))
    {
      // Times are formatted as a time of day on the fixed date 1970-01-01.
      value = DateFormatter.parse(value, true, true).format("1970-01-01 HH:mm:ss");
    }
    else if (StringUtils.equalsIgnoreCase(dataType, "glide_duration"))
    {
      // A duration is the numeric value applied with setTime to a formatter set at 1970-01-01
      // 00:00:00, and is sent as the resulting date-time.
      DateFormatter dateFormatter = DateFormatter.parse("1970-01-01 00:00:00", true);
      dateFormatter.setTime(StringUtils.parseLong(value));
      value = dateFormatter.format("yyyy-MM-dd HH:mm:ss");
    }
    else
    {
      // Other columns are reformatted by JDBC type: timestamps as yyyy-MM-dd HH:mm:ss, dates as
      // yyyy-MM-dd, and the rest unchanged.
      if (left.field.getDataType() == Types.TIMESTAMP)
      {
        value = DateFormatter.parse(value, false, true).format("yyyy-MM-dd HH:mm:ss");
      }
      else if (left.field.getDataType() == Types.DATE)
      {
        value = DateFormatter.parse(value, false, true).format("yyyy-MM-dd");
      }
    }

    String name = left.value;
    // Fields of joined tables are addressed as alias.field.
    if (joinEnabled && comparison.getLeft() instanceof FieldRef)
    {
      name = resolveAlias((FieldRef)comparison.getLeft(), name);
    }

    // Name, operator and value are concatenated without separators, e.g. priority<=2 or
    // nameSTARTSWITHab.
    builder.append(name).append(operatorStr).append(value);
    return true;
  }

  private String[] parseLikePattern(String value, String operatorStr, boolean isNot)
  {
    // Maps LIKE patterns with wildcards only at the ends: 'ab%' gives STARTSWITH ab, '%ab' gives
    // ENDSWITH ab, and '%ab%' keeps LIKE ab, or NOT LIKE ab under NOT. Null comes back for any
    // underscore, an inner %, no wildcard at all, a single character, or a one-sided pattern under
    // NOT.
    String[] parts = new String[] { value, operatorStr };
    if (value.length() > 1 && !value.contains("_") && !value.substring(1, value.length() - 1).contains("%"))
    {
      if (value.startsWith("%") && !value.endsWith("%") && !isNot)
      {
        parts[1] = "ENDSWITH";
        parts[0] = value.substring(1, value.length());
      }
      else if (!value.startsWith("%") && value.endsWith("%") && !isNot)
      {
        parts[1] = "STARTSWITH";
        parts[0] = value.substring(0, value.length() - 1);
      }
      else if (value.startsWith("%") && value.endsWith("%"))
      {
        if (isNot)
        {
          parts[1] = "NOT LIKE";
        }

        parts[0] = value.substring(1, value.length() - 1);
      }
      else
      {
        return null;
      }
    }
    else
    {
      return null;
    }

    return parts;
  }

  private void resolveOperands(Comparison comparison, ResolvedOperand left, ResolvedOperand right, QueryStats queryStats) throws ServiceException
  {
    // Takes the field from the first argument and the literal from the second; both casts expect
    // the Contains(field, literal) form.
    ConnectionHelper.resolveField((FieldRef)((FunctionCall) comparison.getLeft()).getArguments().get(0), left, queryStats, null);
    ConnectionHelper.resolveLiteral((Literal)((FunctionCall) comparison.getLeft()).getArguments().get(1), right);
  }

  private boolean isNullable(ResolvedOperand operand)
  {
    int type = operand.field.getDataType();
    // With dateNullAllowed false, date and time columns fall through to the last branch and follow
    // nullAllowed.
    if (((type == Types.DATE || type == Types.TIMESTAMP || type == Types.TIME) && dateNullAllowed))
    {
      return true;
    }
    else if (type == Types.VARCHAR || type == Types.CHAR)
    {
      // Text columns depend only on nullAsEmpty.
      return nullAsEmpty;
    }
    else
    {
      if (displayMode == ChoiceMode.FALSE)
      {
        return false;
      }
      return nullAllowed;
    }
  }

  private boolean isSupportedOperator(Operator operator)
  {
    // IS and IS_NOT are absent because appendComparison admits them only against a null literal.
    return operator == Operator.EQUAL
            || operator == Operator.NOT_EQUAL
            || operator == Operator.CONTAINS
            || operator == Operator.LIKE
            || operator == Operator.IN
            || operator == Operator.NOT_IN
            || operator == Operator.SMALLER
            || operator == Operator.SMALLER_EQUAL
            || operator == Operator.BIGGER
            || operator == Operator.BIGGER_EQUAL;
  }

  /**
   * Returns the operator that matches the rows the given one does not match, or null if there is none
   */
  private Operator negate(Operator operator)
  {
    switch (operator)
    {
      case EQUAL: return Operator.NOT_EQUAL;
      case NOT_EQUAL: return Operator.EQUAL;
      case SMALLER: return Operator.BIGGER_EQUAL;
      case SMALLER_EQUAL: return Operator.BIGGER;
      case BIGGER: return Operator.SMALLER_EQUAL;
      case BIGGER_EQUAL: return Operator.SMALLER;
      case IN: return Operator.NOT_IN;
      case NOT_IN: return Operator.IN;
      case IS: return Operator.IS_NOT;
      case IS_NOT: return Operator.IS;
      // LIKE and CONTAINS have no negation here; appendComparison handles a negated LIKE on its
      // own path.
      default: return null;
    }
  }

  private String toOperatorSymbol(Operator operator)
  {
    if (Operator.EQUAL == operator)
    {
      return "=";
    }
    else if (Operator.BIGGER_EQUAL == operator)
    {
      return ">=";
    }
    else if (Operator.BIGGER == operator)
    {
      return ">";
    }
    else if (Operator.SMALLER_EQUAL == operator)
    {
      return "<=";
    }
    else if (Operator.SMALLER == operator)
    {
      return "<";
    }
    else if (Operator.NOT_EQUAL == operator)
    {
      return "!=";
    }
    else if (Operator.CONTAINS == operator || Operator.LIKE == operator)
    {
      return "LIKE";
    }
    else if (Operator.IN == operator)
    {
      return "IN";
    }
    else if (Operator.NOT_IN == operator)
    {
      return "NOT IN";
    }
    else if (Operator.IS == operator)
    {
      return "IS";
    }
    else if (Operator.IS_NOT == operator)
    {
      return "ISNOT";
    }
    // The symbols are placed directly between field and value; operators not listed give null.
    return null;
  }

  @Override
  public boolean visitSortItem(SortItem sortItem)
  {
    // Only checks whether the sort can be sent; the text is discarded, though joined sort fields
    // are still registered in linkedFieldNames.
    return appendSortClause((SelectStatement) statement, new StringBuilder());
  }

  public boolean appendSortClause(SelectStatement select, StringBuilder builder)
  {
    StringBuilder orderByBuilder = new StringBuilder();
    // Every sort item must be sendable; otherwise false is returned, nothing is appended, and
    // buildUrl drops the limit.
    for (SortItem sortItem : select.getSortItems())
    {
      if (!(sortItem.getExpression() instanceof FieldRef))
      {
        return false;
      }

      try
      {
        FieldRef fieldRef = (FieldRef) sortItem.getExpression();
        ColumnInfo column = ConnectionHelper.getColumn(fieldRef.getName(), queryStats);
        String name = StringUtils.firstNonBlank(column.getAttribute("other:internalname"), column.getName());

        String aliasedName = registerJoinedField(fieldRef);
        boolean isAliased = !StringUtils.isBlank(aliasedName);
        String sortName = isAliased ? aliasedName : name;

        // Only sys_id can be sorted in the request unless orderByIds is set; e.g. ORDER BY sys_id
        // DESC gives ORDERBYDESCsys_id, and further keys follow after a caret.
        if (StringUtils.equalsIgnoreCase(name, "sys_id") || orderByIds)
        {
          String order = "";
          if (sortItem.getDirection() == SortOrder.Desc)
          {
            order += "DESC";
          }

          if (orderByBuilder.length() > 0)
          {
            orderByBuilder.append(CARET);
          }
          orderByBuilder.append(ORDER_BY).append(order).append(sortName);
        }
        else
        {
          return false;
        }
      }
      catch (Exception e)
      {
        // A column that cannot be resolved also makes the sort unsendable.
        return false;
      }
    }

    // With no ORDER BY, a default order on resource-id columns is sent.
    if (orderByBuilder.length() <= 0)
    {
      appendDefaultOrder(orderByBuilder);
    }

    // The caret goes only between a non-empty filter and a non-empty order.
    if (builder.length() > 0 && orderByBuilder.length() > 0)
    {
      builder.append(CARET);
    }
    builder.append(orderByBuilder);

    // True also when there are no sort items, even if no default order was found.
    return true;
  }

  private void appendDefaultOrder(StringBuilder orderByBuilder)
  {
    try
    {
      // A sys_id column flagged other:isResourceId is used on its own; any lookup failure falls
      // through to the column scan.
      if (queryStats.hasColumn("sys_id") && StringUtils.toBoolean(queryStats.getAttribute("sys_id", "other:isResourceId"), false))
      {
        orderByBuilder.append(ORDER_BY).append("sys_id");
        return;
      }
    }
    catch (Exception e)
    {
    }

    // Otherwise every resource-id column is added, e.g. ORDERBYa^ORDERBYb.
    for (ColumnInfo column : queryStats.getColumns())
    {
      if (StringUtils.toBoolean(column.getAttribute("other:isResourceId"), false))
      {
        if (orderByBuilder.length() > 0)
        {
          orderByBuilder.append(CARET);
        }

        orderByBuilder.append(ORDER_BY).append(StringUtils.firstNonBlank(column.getAttribute("other:internalname"), column.getName()));
      }
    }
  }

  public boolean collectGroupBy(SelectStatement select)
  {
    int cnt = 0;
    // Reset on each call; a non-join select leaves it empty, so isGrouped is false.
    groupByFields = new ArrayList<String>();
    if (!(select instanceof JoinQuery))
    {
      return true;
    }

    for (QueryResultSet expr : select.getGroupBy())
    {
      if (expr instanceof FieldRef)
      {
        String name = ((FieldRef)expr).getName();
        if (!groupByFields.contains(name))
        {
          groupByFields.add(name);
        }
      }
      else
      {
        cnt++;
        // Expressions other than plain fields cannot be grouped in the request; each one is
        // recorded as a Grouping error.
        errors.add(new QueryError(expr, QueryErrorKind.Grouping));
      }
    }

    return cnt == 0;
  }

  /**
   * Asks for the rows instead of their aggregates and groups, which the engine then computes from them
   */
  public void readRows()
  {
    // Drops aggregate parameters and their stats aliases so that only plain fields are requested;
    // it must run before buildUrl to take effect.
    extraParams.clear();
    statsAliases.clear();
    rowsOnly = true;
  }

  /**
   * Returns true if the request asks ServiceNow for the groups of the GROUP BY (known once buildUrl ran)
   */
  public boolean isGrouped()
  {
    return groupByFields.size() > 0 && !rowsOnly;
  }

  public boolean appendHaving(SelectStatement select, StringBuilder builder)
  {
    // The HAVING text comes from the join query's getSelect condition; other statements yield
    // none.
    if ((select instanceof JoinQuery) && ((JoinQuery) select).getSelect() != null)
    {
      return appendSimpleQuery(((JoinQuery) select).getSelect(), builder);
    }

    return false;
  }

  public boolean appendSimpleQuery(QueryResultSet condition, StringBuilder builder)
  {
    if (condition instanceof CompoundCondition)
    {
      CompoundCondition logical = (CompoundCondition)condition;
      LogicalOperator logicalOperator = logical.getOperator();
      // OR and NOT cannot be expressed in sysparm_having; AND parts are separated by commas.
      if (logicalOperator == LogicalOperator.Or)
      {
        return false;
      }

      if (logicalOperator == LogicalOperator.And)
      {
        boolean rs1 = appendSimpleQuery(logical.getLeft(), builder);
        builder.append(COMMA);
        boolean rs2 = appendSimpleQuery(logical.getRight(), builder);
        return rs1 && rs2;
      }
    }
    else if (condition instanceof NotCondition)
    {
      return false;
    }
    else if (condition instanceof Comparison)
    {
      Comparison comparison = (Comparison) condition;
      Operator operator = comparison.getOperator();
      QueryResultSet leftExpr = comparison.getLeft();
      // Each part must compare a one-argument aggregate, e.g. COUNT(id) >= 3 gives COUNT^id^>=^3.
      if (!(leftExpr instanceof FunctionCall))
      {
        return false;
      }

      FunctionCall function = (FunctionCall) leftExpr;
      if (function.getArguments().size() != 1)
      {
        return false;
      }

      builder.append(function.getName()).append(CARET);
      QueryResultSet argument = function.getArguments().get(0);
      if (argument instanceof Literal)
      {
        builder.append(((Literal) argument).getValue()).append(CARET);
      }
      else if (argument instanceof FieldRef)
      {
        builder.append(((FieldRef) argument).getName()).append(CARET);
      }
      builder.append(toOperatorSymbol(operator)).append(CARET);

      QueryResultSet rightExpr = comparison.getRight();
      if (rightExpr instanceof Literal)
      {
        builder.append(((Literal) rightExpr).getValue());
      }
      else if (rightExpr instanceof FieldRef)
      {
        builder.append(((FieldRef) rightExpr).getName());
      }
    }
    // Also returns true for compound conditions with other operators, which append nothing.
    return true;
  }

  private void initAliases(JoinQuery joinQuery)
  {
    // Each join pair maps its source's name to the field name in its target condition that belongs
    // to the base table, so that fields of that source are later requested as thatField.name.
    for (JoinPair pair : joinQuery.getJoinPairs())
    {
      String sourceTable = fieldName(pair.getSourceField());
      String targetTable = findFieldName(pair.getTargetField(), joinQuery.getBaseTable());
      if (targetTable != null)
      {
        // Pairs without such an equality are skipped, leaving their fields unaliased.
        tableAliases.put(sourceTable, targetTable);
      }
    }
  }

  private String findFieldName(QueryResultSet expr, FieldDefinition field)
  {
    if (expr instanceof Comparison)
    {
      Comparison comparison = (Comparison)expr;
      // Only field = field equalities qualify; the left side is checked before the right.
      if (comparison.getOperator() != Operator.EQUAL || !(comparison.getLeft() instanceof FieldRef) || !(comparison.getRight() instanceof FieldRef))
      {
        return null;
      }

      FieldRef left = (FieldRef)comparison.getLeft();
      FieldRef right = (FieldRef)comparison.getRight();
      if (sameField(left.getField(), field))
      {
        return StringUtils.trim(left.getName());
      }
      else if (sameField(right.getField(), field))
      {
        return StringUtils.trim(right.getName());
      }

      return null;
    }

    if (expr instanceof CompoundCondition)
    {
      CompoundCondition logical = (CompoundCondition)expr;
      String left = findFieldName(logical.getLeft(), field);
      // Searches the left branch first and returns the first match.
      return left != null ? left : findFieldName(logical.getRight(), field);
    }

    return null;
  }

  private boolean sameField(FieldDefinition field1, FieldDefinition field2)
  {
    return StringUtils.equalsIgnoreCase(fieldName(field1), fieldName(field2));
  }

  private String fieldName(FieldDefinition field)
  {
    if (field == null)
    {
      return null;
    }
    // Linked definitions are identified by their linked name, others by their own name.
    return StringUtils.trim(field.isLink() ? field.getLinkedName() : field.getName());
  }

  public boolean exceedsMaxLength()
  {
    // Uses the same measure as canSendFields; fields must already exist, so initFields has to run
    // first.
    return StringUtils.join(COMMA, fields).length() > MAX_QUERY_LENGTH;
  }

  /**
   * Produces the same alias.field name as registerJoinedField without recording it, and is used
   * for filter names.
   */
  private String resolveAlias(FieldRef fieldRef, String name)
  {
    if (!joinEnabled)
    {
      return name;
    }

    String tableName = fieldName(fieldRef.getField());
    String alias = tableAliases.get(tableName);
    if (alias == null)
    {
      return name;
    }

    return StringUtils.trim(alias + "." + fieldRef.getName());
  }

  private String registerJoinedField(FieldRef fieldRef)
  {
    if (!joinEnabled)
    {
      return null;
    }

    String tableName = fieldName(fieldRef.getField());
    String alias = tableAliases.get(tableName);
    if (alias == null)
    {
      return null;
    }

    String result = StringUtils.trim(alias + "." + fieldRef.getName());
    // Recorded so that result columns read as alias.field can be matched to their table.field
    // name.
    linkedFieldNames.put(result, StringUtils.trim(tableName + "." + fieldRef.getName()));
    return result;
  }

  public void setLimit(int limit)
  {
    // buildUrl may overwrite this value with 0.
    this.limit = limit;
  }

  public void setNullAsEmpty(boolean nullAsEmpty)
  {
    this.nullAsEmpty = nullAsEmpty;
  }

  public void setNullAllowed(boolean nullAllowed)
  {
    this.nullAllowed = nullAllowed;
  }

  public void setDateNullAllowed(boolean nullAllowed)
  {
    this.dateNullAllowed = nullAllowed;
  }

  public void setDisplayMode(ChoiceMode mode)
  {
    this.displayMode = mode;
  }

  public void setOrderByIds(boolean orderByIds)
  {
    this.orderByIds = orderByIds;
  }

  public boolean isItemUrlSelected()
  {
    return itemUrlSelected;
  }

  public boolean isJoinEnabled()
  {
    return joinEnabled;
  }

  public HashMap<String, String> getLinkedFieldNames()
  {
    // Returns the builder's own map, not a copy.
    return linkedFieldNames;
  }

  public HashMap<String, String> getStatsAliases()
  {
    return statsAliases;
  }

  /**
   * Returns true if joined tables' fields are read under their aliased names (see getLinkedFieldNames)
   */
  public boolean hasExtraFields()
  {
    return !linkedFieldNames.isEmpty();
  }

  /**
   * Returns the requested sys_id fields (sys_id, and alias.sys_id of joined tables), from which ItemURL is built
   */
  public ArrayList<String> getSysIdFields()
  {
    ArrayList<String> sysIdFields = new ArrayList<String>();
    for (String field : fields)
    {
      // Matches the plain sys_id and each joined table's alias.sys_id.
      if (StringUtils.equalsIgnoreCase(field, "sys_id") || StringUtils.endsWith(field, ".sys_id", true))
      {
        sysIdFields.add(field);
      }
    }
    return sysIdFields;
  }
}
