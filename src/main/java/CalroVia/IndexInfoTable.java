/*
 * Builds index metadata rows for every schema in the context. Each schema's table list is the
 * table filter when one is set, otherwise every table from the schema's provider. Each column of
 * those tables goes through buildIndexRow. Key columns become PRIMARY rows numbered in order,
 * columns with a References attribute get an index named after the column and the referenced
 * field, and all others are skipped. The rows are returned in a TableResult with the table's
 * columns.
 */
package CalroVia;

import java.util.ArrayList;
import java.util.List;

final class IndexInfoTable
  extends
    MetaTableBase {

  public IndexInfoTable(MetaContext context,
                        ColumnDefinition2[] columns)
    throws Exception {
    super( context, columns );
  }

  @Override
  public RowSet buildRows() throws Exception {
    List rows = new ArrayList();

    List list = new ArrayList();
    for( SchemaDescriptor entry : getContext().schemas ) {
      // A non-empty filter replaces the provider listing for every schema.
      if ( tableFilter != null && tableFilter.length() > 0 ) {
        list.add( tableFilter );
      } else {
        // Build list of tables to process
        TableRecord[] tables = new TableRecord[0];
        // A listing failure goes to the error listener, if set, and the schema is then treated as
        // having no tables.
        try {
          tables = entry.provider.getTables( null, null, null );
        } catch (Exception ex) {
          if ( errorListener != null ) {
            errorListener.onError( 0, tableName, StringUtils.getMessage( ex ) );
          }
        }

        for ( TableRecord table : tables  ) {
          // Use the table's full name.
          list.add( table.getName() );
        }
      }

      for ( Object item : list) {
        String itemTableName = (String) item;
        ColumnInfo[] columns = entry.provider.getColumns( null, null, itemTableName );

        int column = 0;
        for ( ColumnInfo col : columns) {
          // The counter rises only for key columns, so keys are numbered 1, 2, 3 in column order.
          ChoiceRecord row = buildIndexRow( entry, col, col.isKey() ? ++column : column );

          if (row != null) {
            rows.add( row );
          }
        }
      }
      // Cleared so the next schema does not reuse these table names.
      list.clear();
    }

    return new TableResult( columns, rows );
  }

  private ChoiceRecord buildIndexRow(SchemaDescriptor entry,
                               ColumnInfo col,
                               int column)
    throws ServiceException  {

    ChoiceRecord row = RowFactory.create();
    boolean lookup = false;
    String lookupField = "";
    row.setValue( "TABLE_CATALOG", "def" );
    row.setValue( "TABLE_SCHEMA", entry.schemaName );
    row.setValue( "TABLE_NAME", col.getTableName() );
    row.setValue( "COLUMN_NAME", col.getName() );
    row.setValue( "INDEX_SCHEMA", entry.schemaName );

    lookupField = col.getAttribute( "References" );
    if ( !StringUtils.isNullOrEmpty( lookupField ) ) {
      lookup = true;
    }

    // Key status is checked first, so a key column with a References attribute still yields only a
    // PRIMARY row.
    if (col.isKey()) {
      row.setValue( "SEQ_IN_INDEX", column + "" );
      row.setValue( "ORDINAL_POSITION", column + "" );
      row.setValue( "KEY_SEQ", column + "" );
      row.setValue( "INDEX_NAME", "PRIMARY" );
      return row;
    }

    if (lookup) {
      FieldRef fr = null;
      try {
        fr = FieldRefParser.parse( new ExpressionReader( lookupField ) );
      } catch (Exception ex) {
        throw ErrorFactory2.wrap((Throwable) ex);
      }

      // The index is named after the column and the referenced field.
      row.setValue( "INDEX_NAME", col.getName() + "_" + fr.getName() );
      row.setValue( "SEQ_IN_INDEX", "1" );
    } else {
      // Columns that are neither key nor reference yield null, which buildRows drops.
      return null;
    }

    return row;
  }
}
