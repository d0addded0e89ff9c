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
  public RowSet createRowSet() throws Exception {
    List rows = new ArrayList();

    List list = new ArrayList();
    for( SchemaDescriptor entry : getContext().schemas ) {
      if ( tableFilter != null && tableFilter.length() > 0 ) {
        list.add( tableFilter );
      } else {
        // Build list of tables to process
        TableRecord[] tables = new TableRecord[0];
        try {
          tables = entry.provider.getTables( null, null, null );
        } catch (Exception ex) {
          if ( errorListener != null ) {
            errorListener.onError( 0, tableName, StringUtils.getMessage( ex ) );
          }
        }

        for ( TableRecord table : tables  ) {
          // Use the table's full name.
          list.add( table.getFullName() );
        }
      }

      for ( Object item : list) {
        String itemTableName = (String) item;
        ColumnInfo[] columns = entry.provider.getColumns( null, null, itemTableName );

        int column = 0;
        for ( ColumnInfo col : columns) {
          ChoiceRecord row = buildIndexRow( entry, col, col.isPrimaryKey() ? ++column : column );

          if (row != null) {
            rows.add( row );
          }
        }
      }
      list.clear();
    }

    return new ListRowSet( columnDefs, rows, properties );
  }

  private ChoiceRecord buildIndexRow(SchemaDescriptor entry,
                               ColumnInfo col,
                               int column)
    throws ServiceException  {

    ChoiceRecord row = RowFactory.create();
    boolean lookup = false;
    String lookupField = "";
    row.set( "TABLE_CATALOG", "def" );
    row.set( "TABLE_SCHEMA", entry.schemaName );
    row.set( "TABLE_NAME", col.getTableName() );
    row.set( "COLUMN_NAME", col.getColumnName() );
    row.set( "INDEX_SCHEMA", entry.schemaName );

    lookupField = col.getLookup();
    if ( !StringUtils.isNullOrEmpty( lookupField ) ) {
      lookup = true;
    }

    if (col.isPrimaryKey()) {
      row.set( "SEQ_IN_INDEX", column + "" );
      row.set( "ORDINAL_POSITION", column + "" );
      row.set( "KEY_SEQ", column + "" );
      row.set( "INDEX_NAME", "PRIMARY" );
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
      row.set( "INDEX_NAME", col.getColumnName() + "_" + fr.getName() );
      row.set( "SEQ_IN_INDEX", "1" );
    } else {
      return null;
    }

    return row;
  }
}
