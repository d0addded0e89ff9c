/*
 * Lists the key columns of the statement's target table by reading its column metadata through the
 * given reader. Each key column becomes a FieldRef that uses the column name for both arguments,
 * in the reader's order; a table with no key column gives an empty list.
 */
package CalroVia;

public class PrimaryKeyProvider implements KeyProvider {

    @Override
    public ColumnList<ColumnReference> getPrimaryKeys(Connection2 pds, MetadataReader reader,
            SqlStatement statement) throws Exception {

        ColumnList<ColumnReference> retVal = new ColumnList<ColumnReference>();
        TableRef tableRef = statement.getTableRef();

        for (ColumnInfo info : reader.getColumns(tableRef.getCatalog(), tableRef.getSchema(), tableRef.getTable())) {
            String columnName = info.getName();

            if (info.isKey()) {
                retVal.add(new FieldRef(columnName, columnName));
            }
        }

        return retVal;
    }
}
