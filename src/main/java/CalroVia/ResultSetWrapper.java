/*
 * Adapts a JDBC ResultSet to the RowSet interface. Cursor moves pass straight through, while
 * column indexes are zero-based and shifted by one for JDBC. getValue picks a typed getter by
 * java.sql.Types code. Column definitions are built from the result set metadata on first request
 * and cached. close also closes the statement and connection registered through setResources,
 * ignoring any failure.
 */
package CalroVia;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Hashtable;

/**
 * Wraps daemon ResultSets.
 *
 */
public class ResultSetWrapper implements RowSet
{
  // //////////////////////////////////////////////////////////////////////////
  //
  // Variables
  //
  // //////////////////////////////////////////////////////////////////////////
  /** ResultSet */
  private ResultSet resultSet;

  /** Statement */
  private Statement statement;

  /** Connection */
  private Connection connection;

  /** Columns */
  private ColumnInfo[] columns;

  /** Other Properties */
  private Hashtable properties;

  // //////////////////////////////////////////////////////////////////////////
  //
  // Constructors
  //
  // //////////////////////////////////////////////////////////////////////////

  /**
   * Constructs ResultSetWrapper object which will wrap the supplied result set
   * object.
   */
  public ResultSetWrapper( ResultSet rs ) throws Exception
  {
    // The null check happens here so no other method needs one.
    this.resultSet = rs;
    if (this.resultSet == null) {
      // ResultSet cannot be null.
      throw new Exception( "[DaemonRSWrapper] ResultSet cannot be null" );
    }
  }

  /**
   * Sets resources so that they are also closed when #close() is called.
   */
  public void setResources( Statement stmt, Connection con )
  {
    // Either may be null; close skips a null one.
    this.statement = stmt;
    this.connection = con;
  }

  /**
   * Sets other properties.
   */
  public void setProperties( Hashtable ht )
  {
    this.properties = ht;
  }

  // //////////////////////////////////////////////////////////////////////////
  //
  // Public Methods implements RowSet interface.
  //
  // //////////////////////////////////////////////////////////////////////////

  /** Moves cursor to the previous row. */
  @Override
  public boolean previous() throws Exception
  {
    // Scroll support comes from the wrapped result set; on a forward-only result set JDBC throws
    // SQLException here and in absolute.
    return resultSet.previous();
  }

  /** Moves cursor to the next row. */
  @Override
  public boolean next() throws Exception
  {
    return resultSet.next();
  }

  /** Moves cursor to absolute position. */
  @Override
  public boolean absolute( int row ) throws Exception
  {
    // The row number is passed unchanged, unlike column indexes, which are shifted by one.
    return resultSet.absolute( row );
  }

  /**
   * Closes current result set.
   * All the statement and connection object is also closed.
   */
  @Override
  public void close() throws Exception
  {
    // Each close has its own try, so a failure still lets the statement and then the connection
    // close.
    try { resultSet.close(); } catch ( Exception e ) {}
    if (statement != null) {
      try { statement.close(); } catch ( Exception e ) {}
    }

    if (connection != null) {
      try { connection.close(); } catch ( Exception e ) {}
    }
  }

  /**
   * Returns the column definitions built from the result set metadata.
   */
  @Override
  public ColumnInfo[] getColumns() throws Exception
  {
    // Built on the first call only; later calls return the same cached array.
    if ( columns == null ) {
      columns = buildColumns( resultSet.getMetaData() );
    }
    return columns;
  }

  /** Returns the value of the given column. */
  @Override
  public Object getObject( int columnIndex ) throws Exception
  {
    // Callers use zero-based indexes: index 0 reads JDBC column 1.
    return resultSet.getObject( columnIndex + 1 );
  }

  @Override
  public Object getValue( int columnIndex, int valueType ) throws Exception
  {
    ResultSet rs = resultSet;
    // The checks run in order and the first matching type wins. BINARY returns a stream, not
    // bytes. Primitive getters are boxed, so an SQL NULL comes back as 0 or false rather than
    // null.
    if (Types.VARCHAR == valueType) {
      return rs.getString( columnIndex + 1 );
    }
    if (Types.BINARY == valueType) {
      return rs.getBinaryStream( columnIndex + 1 );
    }
    if (Types.BLOB == valueType) {
      return rs.getBlob( columnIndex + 1 );
    }
    if (Types.BOOLEAN == valueType) {
      return rs.getBoolean( columnIndex + 1 );
    }
    if (Types.DATE == valueType) {
      return rs.getDate( columnIndex + 1 );
    }
    if (Types.TIMESTAMP == valueType) {
      return rs.getTimestamp( columnIndex + 1 );
    }
    if (Types.DECIMAL == valueType) {
      return rs.getBigDecimal( columnIndex + 1 );
    }
    if (Types.DOUBLE == valueType) {
      return rs.getDouble( columnIndex + 1 );
    }
    if (Types.TINYINT == valueType) {
      return rs.getByte( columnIndex + 1 );
    }
    if (Types.SMALLINT == valueType) {
      return rs.getShort( columnIndex + 1 );
    }
    if (Types.INTEGER == valueType) {
      return rs.getInt( columnIndex + 1 );
    }
    if (Types.BIGINT == valueType) {
      return rs.getLong( columnIndex + 1 );
    }
    if (Types.FLOAT == valueType) {
      return rs.getFloat( columnIndex + 1 );
    }
    if (Types.TIME == valueType) {
      return rs.getTime( columnIndex + 1 );
    }
    // Code 66647 is read as a string, like VARCHAR.
    if (66647 == valueType) {
      return rs.getString( columnIndex + 1 );
    }
    // Uses generic get object in case object is something else.
    return rs.getObject( columnIndex + 1 );
  }

  /** Returns the number of columns set. */
  @Override
  public int getColumnCount() { return (columns != null ? columns.length : -1); }

  /** Returns no. of row affected by the statement. */
  @Override
  public int getUpdateCount() throws Exception
  {
    // Returns -1 when no statement was registered.
    return ( statement != null ? statement.getUpdateCount() : -1 );
  }


  /** Sets all possible row set event listeners */
  @Override
  public void setListener( RowSetListener listener )
  {
  }

  // //////////////////////////////////////////////////////////////////////////
  //
  // Local Methods.
  //
  // //////////////////////////////////////////////////////////////////////////

  /** Builds metadata object. */
  private static ColumnDefinition2[] buildColumns( ResultSetMetaData rsMeta ) throws SQLException
  {
    // Null metadata yields an empty array, not null.
    ColumnDefinition2[] metas = new ColumnDefinition2[0];
    if ( rsMeta == null ) return metas;

    metas = new ColumnDefinition2[ rsMeta.getColumnCount() ];
    // JDBC metadata is one-based, so col is i + 1, while each definition gets the zero-based index
    // i.
    for( int i = 0; i < rsMeta.getColumnCount(); i++ ) {
      int     col = i + 1;
      boolean rdr = false;
      // Only columnNullable counts; columnNullableUnknown gives false.
      boolean iAI = rsMeta.isNullable( col ) == ResultSetMetaData.columnNullable;
      metas[ i ]  = new ColumnDefinition2( i,
                                         rsMeta.getCatalogName( col ),
                                         rsMeta.getSchemaName( col ),
                                         rsMeta.getTableName( col ),
                                         rsMeta.getTableName( col ),
                                         rsMeta.getColumnName( col ),
                                         rsMeta.getColumnLabel( col ),
                                         rsMeta.getColumnType( col ),
                                         0,
                                         rsMeta.getColumnDisplaySize( col ),
                                         rsMeta.getPrecision( col ),
                                         rsMeta.getScale( col ),
                                         false,
                                         false,
                                         false,
                                         iAI,
                                         rsMeta.isReadOnly( col ),
                                         rdr,
                                         rsMeta.isAutoIncrement( col ),
                                         null,
                                         null,
                                         null );
    }

    return metas;
  }


}
