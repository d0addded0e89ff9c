/*
 * Checks a parsed SELECT for parts that fail its checks, including its compound halves, joins,
 * sub-selects and EXISTS/IN selects. Each failure marks the result Partial and records the failing
 * object both per clause kind and in one flat list. Most checks come down to hasAggregate. It
 * fails a character-typed (VARCHAR, CHAR, LONGVARCHAR, CLOB) column reference, and an aggregate
 * function whose column argument fails or whose item-url argument names a table with such a
 * column. Table definitions are loaded lazily for each select scope. After analysis the next
 * processor in the chain runs, and any non-complete result of its own is merged in.
 */
package CalroVia;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;

public class QueryAnalyzer implements QueryProcessor
{
    /**
     * Serializes executeStatement, since each run resets and fills the shared result fields below.
     */
    private final Object lock = new Object();

    private Connection2 query;

    private final QueryProcessor delegate;
    /**
     * The select now being checked; lookups fall back to its FROM table when a column names no
     * table.
     */
    private SelectStatement currentSelect;
    private QueryResult result;
    private List<Object> collectedObjects;
    private Hashtable<QueryErrorKind, List<Object>> clauseObjects;

    /**
     * One entry per select being visited: null until a lookup loads that select's table
     * definitions, keyed by lower-cased table name.
     */
    private final Stack<Hashtable<String, TableDefinition>> scopeStack;

    /**
     * Function names treated as aggregates by isAggregateName, compared case-insensitively.
     */
    private static final String[] AGGREGATES = new String[]
    {
        "COUNT",
        "COUNT_BIG",
        "COUNT_DISTINCT",
        "CASE"
    };

    public QueryAnalyzer(QueryProcessor nextVisitor)
    {
        this.delegate = nextVisitor;
        this.scopeStack = new Stack<Hashtable<String, TableDefinition>>();
    }

    @Override
    public void setContext(Connection2 parent)
    {
        if(this.delegate != null)
        {
            this.delegate.setContext(parent);
        }

        // Also acts as a null check, so a null parent leaves query unchanged; the delegate is
        // given the context first.
        if(parent instanceof Connection2)
        {
            query = (Connection2)parent;
        }
    }

    @Override
    public ResultContext execute(ErrorListener errors) throws Exception
    {
        return executeStatement(new DefaultQueryOptions(query, errors));
    }

    @Override
    public ResultContext executeStatement(QueryOptions opts) throws Exception
    {
        synchronized(this.lock)
        {
            ErrorListener errors = opts.getErrorListener();

            // Fresh per call, so results of an earlier statement do not carry into this one.
            collectedObjects = new ArrayList<Object>();
            clauseObjects = new Hashtable<QueryErrorKind, List<Object>>();
            result = new QueryResult(ResultState.Complete);

            // Analysis runs only when the listener holds exactly one entry; otherwise the
            // statement passes straight down the chain, or a Complete result is returned at its
            // end.
            if(errors.getCount() == 1)
            {
                QueryObject queryObj = errors.getFirst();

                if(queryObj.getSelect() != null)
                {
                    visitSelect(queryObj.getSelect());
                }

                ResultContext nextResult = null;
                if(this.delegate != null)
                {
                    nextResult = this.delegate.executeStatement(opts);
                }

                // The delegate runs even after failures here, so its findings can be added to this
                // result.
                return mergeResult(nextResult);
            }
            else
            {
                if(this.delegate != null)
                {
                    return this.delegate.executeStatement(opts);
                }

                return new QueryResult(ResultState.Complete);
            }
        }
    }

    @Override
    public ResultContext executeDefault(ErrorListener errors) throws Exception
    {
        if(this.delegate != null)
        {
            return this.delegate.executeDefault(errors);
        }

        return new QueryResult(ResultState.Complete);
    }

    @Override
    public Connection2 getRootStatement()
    {
        if(delegate == null)
        {
            return query;
        }

        return delegate.getRootStatement();
    }

    private ResultContext mergeResult(ResultContext nextContext)
    {
        // A Complete downstream result adds nothing; only a result in any other state contributes
        // objects and may set the state.
        if(nextContext != null && nextContext.getPrimary() != ResultState.Complete)
        {
            List objs = nextContext.getItems();
            if(objs != null && objs.size() > 0)
            {
                for(Object obj : objs)
                {
                    collectObject(obj);
                }
            }

            Hashtable clauseObjs = nextContext.getNamedItems();
            if(clauseObjs != null && clauseObjs.size() > 0)
            {
                for(Enumeration j = clauseObjs.keys(); j.hasMoreElements(); )
                {
                    QueryErrorKind kind = (QueryErrorKind)j.nextElement();
                    if(clauseObjects.containsKey(kind))
                    {
                        // Per kind, downstream objects extend the list here, or their list itself
                        // is put in when this kind has none yet.
                        clauseObjects.get(kind).addAll((Collection<Object>)clauseObjs.get(kind));
                    }
                    else
                    {
                        ((Hashtable)clauseObjects).put(kind, clauseObjs.get(kind));
                    }
                }
            }

            // Downstream state is taken only while this result is still Complete, so a Partial
            // found here is kept.
            if(result.getPrimary() == ResultState.Complete)
            {
                result.setPrimary(nextContext.getPrimary());
            }
        }

        // Lists are attached only for Partial or None; e.g. own Complete plus downstream Partial
        // gives Partial with the downstream objects.
        if(result.getPrimary() == ResultState.Partial || result.getPrimary() == ResultState.None)
        {
            result.setItems(collectedObjects);
            result.setNamedItems(clauseObjects);
        }

        return result;
    }

    private void visitSelect(SelectStatement stmt) throws Exception
    {
        SelectStatement previousSelect = currentSelect;
        currentSelect = stmt;
        // The null placeholder gives this select its own scope; the finally block pops it and
        // restores the outer select even when a check throws.
        scopeStack.push(null);
        try
        {
            collectSelect(stmt);
        }
        finally
        {
            scopeStack.pop();
            currentSelect = previousSelect;
        }
    }

    private void collectSelect(SelectStatement select) throws Exception
    {
        // Each half of a compound select is checked in its own scope before the compound's own
        // columns and clauses.
        if(select instanceof CompoundSelect)
        {
            CompoundSelect compound = (CompoundSelect)select;
            visitSelect(compound.getLeft());
            visitSelect(compound.getRight());
        }

        for(ColumnReference column : select.getColumns())
        {
            if(!checkSelectItem(column))
            {
                result.setPrimary(ResultState.Partial);
                addToClause(column, QueryErrorKind.SelectListItem);
            }
        }

        // Under DISTINCT every column must pass hasAggregate, plain field references included. A
        // VARCHAR column known to the table therefore fails here, although it passed the check
        // above.
        if(select.isDistinct())
        {
            for(ColumnReference column : select.getColumns())
            {
                if(!hasAggregate(column))
                {
                    result.setPrimary(ResultState.Partial);
                    addToClause(column, QueryErrorKind.SelectListItem);
                }
            }
        }

        if(select instanceof JoinQuery)
        {
            for(TableReference table : ((JoinQuery)select).getTables())
            {
                if(!checkTableReference(table))
                {
                    result.setPrimary(ResultState.Partial);
                    addToClause(table, QueryErrorKind.SubSelect);
                }
            }
        }
        else
        {
            // Non-join selects check only their single FROM table.
            if(!checkTableReference(select.getFromTable()))
            {
                result.setPrimary(ResultState.Partial);
                addToClause(select.getFromTable(), QueryErrorKind.SubSelect);
            }
        }

        ColumnList<JoinPair> join = select.getJoins();
        if(join != null)
        {
            for(JoinPair joinItem : join)
            {
                if(!checkJoinPair(joinItem))
                {
                    result.setPrimary(ResultState.Partial);
                    addToClause(joinItem, QueryErrorKind.Join);
                }
            }
        }

        QueryCondition where = select.getWhere();
        if(where != null)
        {
            // Failing comparisons inside the WHERE are already recorded by checkCondition; the
            // whole condition is recorded too when it fails as a unit.
            if(!checkCondition(where, QueryErrorKind.Where))
            {
                result.setPrimary(ResultState.Partial);
                addToClause(where, QueryErrorKind.Where);
            }
        }

        ColumnList<QueryResultSet> group = select.getGroupBy();
        if(group != null)
        {
            for(QueryResultSet groupItem : group)
            {
                if(!checkGrouping(groupItem))
                {
                    result.setPrimary(ResultState.Partial);
                    addToClause(groupItem, QueryErrorKind.Grouping);
                }
            }
        }

        ColumnList<SortItem> order = select.getOrderBy();
        if(order != null)
        {
            for(SortItem orderItem : order)
            {
                if(!checkSortItem(orderItem))
                {
                    result.setPrimary(ResultState.Partial);
                    addToClause(orderItem, QueryErrorKind.OrderBy);
                }
            }
        }

        if(select instanceof JoinQuery)
        {
            if(((JoinQuery)select).getHaving() != null)
            {
                if(!checkHaving(((JoinQuery)select).getHaving()))
                {
                    result.setPrimary(ResultState.Partial);
                    // No object is recorded for HAVING, but addToClause still creates its empty
                    // list, so the Having kind appears in the per-clause map.
                    addToClause(null, QueryErrorKind.Having);
                }
            }
        }
    }
    
    /**
     * Returns false when the item fails the character-type rule, true otherwise. Expression
     * columns holding sub-selects are visited for their own checks but still return true.
     */
    private boolean hasAggregate(ColumnReference col) throws Exception
    {

        if(col instanceof FunctionCall)
        {
            FunctionCall func = (FunctionCall)col;
            if(isAggregateName(func))
            {
                // Arguments are scanned in order. An item-url argument fails the call if its table
                // has any character-typed column, and the first column-reference argument decides
                // the result by recursion.
                for(QueryResultSet arg: func.getArguments())
                {
                    if(arg instanceof ItemUrlCondition)
                    {
                        TableReference tableRef = col.getTable();
                        if(tableRef == null)
                        {
                            tableRef = currentSelect.getFromTable();

                        }
                        TableDefinition tableDef = lookupTable(tableRef);

                        if(tableDef != null)
                        {
                            for(int i = 0; i < tableDef.getColumnCount(); i++)
                            {
                                if(isCountType(tableDef.getColumnType(i)))
                                {
                                    return false;
                                }
                            }
                        }
                    }
                    else if(arg instanceof ColumnReference)
                    {
                        return hasAggregate((ColumnReference)arg);
                    }

                }
            }
        }
        else if(col instanceof ExpressionColumn)
        {
            QueryResultSet expr = col.getExpression();
            if(expr instanceof SubqueryExpression)
            {
                SubqueryExpression scalarExpr = (SubqueryExpression)expr;
                visitSelect(scalarExpr.getSelect());
            }
        }
        else if(col instanceof FieldRef)
        {
            // A column missing from the definitions passes; a known one fails only when its type
            // is character-like.
            ColumnInfo column = lookupColumn(col);
            return column == null || !isCountType(column.getType());
        }

        return true;
    }

    private boolean checkSelectItem(ColumnReference column) throws Exception
    {
        // Outside DISTINCT a plain field reference is accepted whatever its type.
        if(column instanceof FieldRef)
        {
            return true;
        }

        return hasAggregate(column);
    }

    private boolean checkTableReference(TableReference ref) throws Exception
    {
        if(ref != null)
        {
            if(ref.getSubSelect() != null) //Sub-Select
            {
                visitSelect(ref.getSubSelect());
            }

            // When a joined table is present, the join's condition decides the result. A
            // sub-select alone does not fail this check, since its findings are recorded while it
            // is visited.
            if(ref.getJoinedTable() != null) //Join condition
            {
                return checkCondition(ref.getJoin().getCondition(), QueryErrorKind.Join);
            }
        }

        return true;
    }

    private boolean checkJoinPair(JoinPair pair) throws Exception
    {
        if(pair != null)
        {
            return checkCondition(pair.getCondition(), QueryErrorKind.Join);
        }

        return true;
    }

    private boolean checkCondition(QueryResultSet condition, QueryErrorKind errorKind) throws Exception
    {
        if(condition instanceof LogicalExpression)
        {
            LogicalExpression logical = (LogicalExpression)condition;

            // Both sides are checked every time, so every failing comparison gets recorded even
            // when the first side already fails.
            boolean leftBroken = !checkCondition(logical.getLeft(), errorKind);
            boolean rightBroken = !checkCondition(logical.getRight(), errorKind);

            if(!leftBroken && !rightBroken)
                return true;

            // A broken AND still passes when one side is sound, e.g. a = 1 AND b = 'x' with only
            // the b comparison failing returns true. An OR with any broken side, or an AND with
            // both sides broken, returns false.
            return logical.getOperator() == LogicalOperator.And && (!leftBroken || !rightBroken);
        }
        else if(condition instanceof NotCondition)
        {
            NotCondition negated = (NotCondition)condition;
            return checkCondition(negated.getOperand(), errorKind);
        }
        else if(condition instanceof ExistsCondition)
        {
            ExistsCondition exists = (ExistsCondition)condition;
            // EXISTS and IN sub-selects are checked in their own scope; their findings do not fail
            // the outer condition.
            visitSelect(exists.getSelect());
        }
        else if(condition instanceof InCondition)
        {
            InCondition in = (InCondition)condition;
            visitSelect(in.getSelect());
        }
        else if(condition instanceof Comparison)
        {
            Comparison comparison = (Comparison)condition;

            boolean leftBroken = !checkExpression(comparison.getLeft());
            boolean rightBroken = !checkExpression(comparison.getRight());

            if(!leftBroken && !rightBroken)
                return true;

            // The comparison itself is recorded under the caller's clause kind, so nested failures
            // are listed individually.
            result.setPrimary(ResultState.Partial);
            addToClause(comparison, errorKind);

            return false;
        }

        return true;
    }

    private boolean checkExpression(QueryResultSet expression) throws Exception
    {
        if(expression instanceof ColumnReference)
        {
            return hasAggregate((ColumnReference)expression);
        }
        else if(expression instanceof SubqueryExpression)
        {
            SubqueryExpression scalar = (SubqueryExpression)expression;
            visitSelect(scalar.getSelect());
        }

        return true;
    }

    private boolean checkHaving(QueryCondition having) throws Exception
    {
        if(having == null)
        {
            return true;
        }

        if(!checkCondition(having, QueryErrorKind.Having))
        {
            return false;
        }

        return true;
    }

    private boolean checkSortItem(SortItem order) throws Exception
    {
        if(order != null)
        {
            QueryResultSet expr = order.getExpression();
            if(expr instanceof ColumnReference)
            {
                // Only column-reference sort keys are checked; any other expression passes.
                return hasAggregate((ColumnReference)expr);
            }
        }

        return true;
    }

    private boolean checkGrouping(QueryResultSet grouping) throws Exception
    {

        if(grouping != null)
        {
            if(grouping instanceof ColumnReference)
            {
                return hasAggregate((ColumnReference)grouping);
            }
        }

        return true;
    }

    private TableDefinition lookupTable(TableReference tableRef) throws Exception
    {
        // Loads the current select's table definitions on first use and swaps them in for the null
        // placeholder at the top of the stack.
        Hashtable<String, TableDefinition> tableDefs = scopeStack.peek();
        if(tableDefs == null)
        {
            tableDefs = query.getTableDefinitions(currentSelect);
            scopeStack.pop();
            scopeStack.push(tableDefs);
        }

        if(tableRef == null)
        {
            tableRef = currentSelect.getFromTable();
        }

        // Lookups lower-case the table name, so definitions have to be keyed in lower case to be
        // found; an unknown table gives null.
        if(tableDefs.containsKey(tableRef.getName().toLowerCase()))
        {
            return tableDefs.get(tableRef.getName().toLowerCase());
        }

        return null;
    }

    private ColumnInfo lookupColumn(ColumnReference col) throws Exception
    {
        Hashtable<String, TableDefinition> tableDefs = scopeStack.peek();
        if(tableDefs == null)
        {
            tableDefs = query.getTableDefinitions(currentSelect);
            scopeStack.pop();
            scopeStack.push(tableDefs);
        }

        ColumnInfo column = null;
        TableReference tableRef = col.getTable();

        if(tableRef == null)
        {
            tableRef = currentSelect.getFromTable();
        }
        // The column is looked up by its name as given, within its own table or else the select's
        // FROM table.
        if(tableDefs.containsKey(tableRef.getName().toLowerCase()))
        {
            column = tableDefs.get(tableRef.getName().toLowerCase()).getColumn(col.getName());
        }

        return column;
    }

    private boolean isAggregateName(ColumnReference col)
    {
        if(col != null)
        {
            String name = col.getName();
            for(String agg : AGGREGATES)
            {
                if(StringUtils.equalsIgnoreCase(name, agg))
                {
                    return true;
                }
            }
        }

        return false;
    }

    //java.sql.Types VARCHAR, CHAR, LONGVARCHAR and CLOB
    private boolean isCountType(int rsbType)
    {
        return (rsbType == Types.VARCHAR || rsbType == Types.CHAR || rsbType == Types.LONGVARCHAR || rsbType == Types.CLOB);
    }

    private void addToClause(Object obj, QueryErrorKind clause)
    {
        List<Object> objs = null;

        if(!clauseObjects.containsKey(clause))
        {
            objs = new ArrayList<Object>();
            clauseObjects.put(clause, objs);
        }
        else
        {
            objs = clauseObjects.get(clause);
        }

        // A null object still creates the clause's list. Equal objects are stored once per clause
        // and once in the flat list.
        if(obj != null && !objs.contains(obj))
        {
            objs.add(obj);
            collectObject(obj);
        }
    }

    private void collectObject(Object obj)
    {
        if(collectedObjects == null)
        {
            collectedObjects = new ArrayList<Object>();
        }

        // The flat list holds each object once, however many clauses recorded it or downstream
        // results repeated it.
        if(!collectedObjects.contains(obj))
        {
            collectedObjects.add(obj);
        }
    }
}
