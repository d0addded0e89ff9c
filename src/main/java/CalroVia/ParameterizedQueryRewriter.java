/*
 * Rewrites a parsed query in two ways. Item names that TypeUtil normalizes differently are rebuilt
 * under the new name. When a parameter list was supplied, literal values in the COLUMNS section
 * are swapped for @paramN references, and matching BoundParameters are appended to that same list.
 * Names already in the list are gathered at construction so generated names do not collide with
 * them.
 */
package CalroVia;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class ParameterizedQueryRewriter extends QueryRewriter {
    private Connection2 connection;
    private ParamList parameters;
    /**
     * Starts with the supplied parameters' names and grows with each generated name, which keeps
     * every new name distinct from all earlier ones.
     */
    private List<String> parameterNames;


    public ParameterizedQueryRewriter(Connection2 connection, ParamList params) {
        this.connection = connection;
        this.parameters = params;
        this.parameterNames = new ArrayList<>();
        // With null params the list stays empty and rewriteColumn never parameterizes, since it
        // requires parameters.
        if (this.parameters != null) {
            for (int i = 0; i < params.size(); ++i) {
                this.parameterNames.add(params.get(i).getName());
            }
        }
    }

    @Override
    protected NamedItem rewriteItem(NamedItem item) throws Exception {
        String name = item.getName();
        if (!StringUtils.isNullOrEmpty(name)) {
            String newName = TypeUtil.normalizeName(name);
            if (!StringUtils.equals(name, newName)) {
                String alias = item.getAlias();
                // An alias equal to the old name follows the rename, so x aliased x becomes y
                // aliased y; all other parts are copied unchanged.
                if (StringUtils.equals(name, alias)) {
                    alias = newName;
                }
                return NamedItem.builder(item.getCatalog(), item.getSchema(), newName).withAlias(alias).withHints(item.getHints()).withOptions(
                        item.getOptions()).withAttributes(item.getAttributes()).withMetadata(item.getMetadata()).build();
            }
        }
        return super.rewriteItem(item);
    }

    @Override
    protected ColumnReference rewriteColumn(ColumnReference reference) throws Exception {
        TableDefinition table = null;
        // Only plain field references, not expressions, in the COLUMNS section are parameterized;
        // NULL values stay inline.
        if (parameters != null && section == SectionType.COLUMNS && reference instanceof FieldRef && !reference.isExpression()) {
            ColumnType columnType = reference.getValue();
            ValueKind type = columnType.getKind();
            if (type == ValueKind.NULL) {
                return reference;
            }
            // the literal value is replaced by a named parameter that carries it
            FieldRef columnRef;
            // With param0 and param1 already taken, the search from 0 returns param2.
            String paramName = uniqueName("param", parameterNames, 0);
            if (reference.hasAlias()) {
                columnRef = new FieldRef(reference.getTable(), reference.getName(), reference.getAlias(), new Literal("@"
                        + paramName));
            } else {
                columnRef = new FieldRef(reference.getTable(), reference.getName(), new Literal("@"
                        + paramName));
            }
            parameterNames.add(paramName);
            BoundParameter param;
            // The SQL type follows the value kind: BOOLEAN and NUMBER map to BOOLEAN and DOUBLE,
            // strings take the column's type from the current schema table or fall back to
            // VARCHAR, and other kinds pass the raw value with no explicit type.
            if (type == ValueKind.BOOLEAN) {
                param = new BoundParameter(paramName, Types.BOOLEAN, Boolean.valueOf(
                        columnType.asBoolean(false)));
            } else if (type == ValueKind.NUMBER) {
                param = new BoundParameter(paramName, Types.DOUBLE, Double
                        .valueOf(columnType.asDouble(0.0)));
            } else if (type == ValueKind.STRING) {
                int sqlType = Types.VARCHAR;
                // table is local and null on entry, so this lookup runs for every string value.
                if (table == null) {
                    String defSchema = TypeUtil.normalizeName(Session.getCurrentSchema());
                    table = connection.getTable(null, null, defSchema);
                }
                String column = reference.getName();
                if (table.hasColumn(column)) {
                    sqlType = table.getColumnType(column);
                }
                // Date and timestamp columns receive the value as text formatted by the default
                // DateFormatter.
                if (sqlType == Types.DATE || sqlType == Types.TIMESTAMP) {
                    param = new BoundParameter(paramName, sqlType, columnType.format(
                            DateFormatter.getDefault()));
                } else {
                    param = new BoundParameter(paramName, sqlType, columnType.asString(""));
                }
            } else {
                param = new BoundParameter(paramName, columnType.getRawValue());
            }
            parameters.add(param);
            return columnRef;
        }
        return super.rewriteColumn(reference);
    }

    private static String uniqueName(String name, List<String> nameList, int initialIndex) {
        int index = initialIndex;
        while (nameList.contains(name + index)) {
            index++;
        }
        return name + index;
    }
}
