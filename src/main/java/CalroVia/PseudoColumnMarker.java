/*
 * Tags pseudo columns and pseudo functions in query expressions during a tree rewrite. For each
 * comparison node it inspects the operands. Any field reference or function call found to be a
 * pseudo item gets its column binding replaced by a copy carrying an "IsPseudoColumn"/"true"
 * property pair, and a placeholder binding is created first when none exists. Pseudo items come
 * from two sources: name lists read from the connection at construction, and per-table statistics
 * whose IsPseudoColumn column attribute is true. Every node is then passed on to the base
 * rewriter.
 */
package CalroVia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class PseudoColumnMarker extends QueryTreeRewriter {
  private String[] pseudoColumns;
  private String[] pseudoFunctions;
  private Hashtable<String, QueryStats> tables;

  public PseudoColumnMarker(Connection2 conn, Hashtable<String, QueryStats> fields) {
    // Either list may be null, and the lookups below then match nothing from it.
    this.pseudoColumns = conn.getStringArray(ConfigKeys.PseudoColumns, (String[]) null);
    this.pseudoFunctions = conn.getStringArray(ConfigKeys.PseudoFunctions, (String[]) null);
    this.tables = fields;
  }

  @Override
  protected QueryResultSet rewriteNode(QueryResultSet exp) throws Exception {
    // Only comparisons are inspected here; other node kinds go straight to the base class.
    if (exp instanceof Comparison) {
      Comparison cmp = (Comparison) exp;
      if (cmp.getLeft() instanceof FieldRef) {
        markFieldRef((FieldRef) cmp.getLeft());
      } else if (cmp.getLeft() instanceof FunctionCall) {
        markFunctionCall((FunctionCall) cmp.getLeft());
      } else if (cmp.getLeft() instanceof ValueList) {
        QueryResultSet[] items = ((ValueList) cmp.getLeft()).getValues();
        for (int i = 0; i < items.length; i++) {
          QueryResultSet item = items[i];
          if (item instanceof FieldRef) {
            markFieldRef((FieldRef) item);
          } else if (item instanceof FunctionCall) {
            markFunctionCall((FunctionCall) item);
          }
        }
      }

      if (cmp.getRight() instanceof FieldRef) {
        markFieldRef((FieldRef) cmp.getRight());
      } else if (cmp.getRight() instanceof Literal) {
        // A literal on the right is passed to visitValue rather than marked.
        this.visitValue(((Literal) cmp.getRight()).getValue());
      } else if (cmp.getRight() instanceof ValueList) {
        QueryResultSet[] items = ((ValueList) cmp.getRight()).getValues();
        for (int i = 0; i < items.length; i++) {
          QueryResultSet item = items[i];
          if (item instanceof FieldRef) {
            markFieldRef((FieldRef) item);
          } else if (item instanceof FunctionCall) {
            markFunctionCall((FunctionCall) item);
          }
        }
      }
    }

    return super.rewriteNode(exp);
  }

  private void markFunctionCall(FunctionCall exp) {
    if (!isPseudoFunction(exp.getName())) {
      return;
    }

    ColumnBinding binding = exp.getColumnBinding();
    if (binding == null) {
      // A placeholder with position -1 is created so there is a binding to carry the property.
      binding = new ColumnBinding(new ColumnDefinition2(-1, "", "", "", "", exp.getName(), exp.getAlias(), -99, 0, 0, 0, 0, false, false, false, true, true, false, false, null, null, null));
      exp.setColumnBinding(binding);
    }
    ColumnInfo columnInfo = binding.getColumnInfo();
    List properties = new ArrayList();
    properties.add("IsPseudoColumn");
    properties.add("true");
    // Every field of the current column info is copied, and the new list holding "IsPseudoColumn"
    // and "true" goes in as the final argument.
    binding.setColumnInfo(new ColumnDefinition2(columnInfo.getPosition(), columnInfo.getCatalog(),
      columnInfo.getSchema(), columnInfo.getTableName(),
      columnInfo.getName(), columnInfo.getLabel(),
      columnInfo.getDescription(), columnInfo.getDataType(),
      columnInfo.getTypeName(), columnInfo.getPrecision(),
      columnInfo.getScale(), columnInfo.getRadix(),
      columnInfo.getNullable(), columnInfo.isCaseSensitive(),
      columnInfo.isSearchable(), columnInfo.isSigned(),
      columnInfo.isReadOnly(), columnInfo.isWritable(),
      columnInfo.isDefinitelyWritable(),
      columnInfo.isAutoIncrement(), columnInfo.getProperties(), properties));
  }

  private void markFieldRef(FieldRef exp) throws ServiceException {
    String tableName = exp.getTableName();
    if (StringUtils.isNullOrEmpty(tableName)) {
      // An unqualified column is checked using the current schema name as its table.
      tableName = SessionInfo.getCurrentSchema();
    }

    if (isPseudoColumn(tableName, exp.getName())) {
      ColumnBinding binding = exp.getColumnBinding();
      if (binding == null) {
        binding = new ColumnBinding(new ColumnDefinition2(-1, "", "", "", "", exp.getName(), exp.getAlias(), -99, 0, 0, 0, 0, false, false, false, true, true, false, false, null, null, null));
        exp.setColumnBinding(binding);
      }
      ColumnInfo columnInfo = binding.getColumnInfo();
      List properties = new ArrayList();
      properties.add("IsPseudoColumn");
      properties.add("true");
      binding.setColumnInfo(new ColumnDefinition2(columnInfo.getPosition(), columnInfo.getCatalog(),
        columnInfo.getSchema(), columnInfo.getTableName(),
        columnInfo.getName(), columnInfo.getLabel(),
        columnInfo.getDescription(), columnInfo.getDataType(),
        columnInfo.getTypeName(), columnInfo.getPrecision(),
        columnInfo.getScale(), columnInfo.getRadix(),
        columnInfo.getNullable(), columnInfo.isCaseSensitive(),
        columnInfo.isSearchable(), columnInfo.isSigned(),
        columnInfo.isReadOnly(), columnInfo.isWritable(),
        columnInfo.isDefinitelyWritable(),
        columnInfo.isAutoIncrement(), columnInfo.getProperties(),
        properties));
    }
  }

  private boolean isPseudoColumn(String tableName, String columnName) throws ServiceException {
    if (this.pseudoColumns != null) {
      for (String value : this.pseudoColumns) {
        try {
          // Each configured entry is parsed as a column reference; entries that fail to parse or
          // yield null are skipped.
          FieldRef exp = ExpressionParser.parse(new StringSource(value));
          if (exp == null) {
            continue;
          }
          String s = exp.getTableName();
          // An empty table name on either side acts as a wildcard: an entry with no table matches
          // the column in any table, and a reference with no table matches an entry for any table.
          if ((StringUtils.isNullOrEmpty(s) || StringUtils.isNullOrEmpty(tableName) || StringUtils.equals(tableName, s)) &&
            StringUtils.equals(columnName, exp.getName())) {
            return true;
          }
        } catch (Exception e) {
          // ignore the bad expression
        }
      }
    }

    if (tables != null) {
      // The table's statistics are looked up by name, and the column's IsPseudoColumn attribute is
      // read with a default of false.
      QueryStats table = tables.get(tableName);
      if (table != null) {
        try {
          if (table.hasColumn(columnName)) {
            boolean ispc = StringUtils.toBoolean(table.getAttribute(columnName, "IsPseudoColumn"), false);
            if (ispc) {
              return true;
            }
          }
        } catch (ServiceException ex) {
          // A failing lookup counts as not a pseudo column.
          return false;
        }
      }
    }

    return false;
  }

  private boolean isPseudoFunction(String functionName) {
    if (this.pseudoFunctions != null) {
      for (String value : this.pseudoFunctions) {
        // Function names are compared directly with each configured entry, with no parsing, unlike
        // column entries.
        if (StringUtils.equals(value, functionName)) {
          return true;
        }
      }
    }

    return false;
  }
}
