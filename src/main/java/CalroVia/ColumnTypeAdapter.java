/*
 * Builds a column reader that converts column values, with both converters and a time flag taken
 * from the connection. For CHAR or VARCHAR values the result depends on the column's declared
 * type, first mapped through TypeMapper.toUnsigned when the column's IsUnsigned attribute is true.
 * Codes -2, -3 and character types return the value unchanged; any other type is converted to the
 * column type and then post-converted. Values of other types go straight through the converter
 * with their own type and scale.
 */
package CalroVia;

import java.sql.Types;

public class ColumnTypeAdapter
  extends
    ColumnReader {
  /**
   * Creates object that performs type convertion on column value
   * @exception ServiceException if error occurs.
   */
  public static ColumnTypeAdapter create(Connection2 conn,
                                          ColumnInfo column)
    throws ServiceException {
    // The connection supplies both converters and a config value, so a null one is rejected before
    // any of them is read.
    if (conn == null) {
      throw new IllegalArgumentException("Parameter conn is null");
    }
    ValueConverter converter1 = ColumnReader.createConverter( conn );
    ValueConverter converter2 = ColumnReader.createPostConverter( conn );

    ColumnTypeAdapter adapt = new ColumnTypeAdapter();
    // Falls back to false when the connection has no UseRSBTime setting.
    adapt.setUseRsbTime( conn.getBoolean( ConfigKeys.UseRSBTime, false ) );
    adapt.init(column,
            converter1,
            converter2);

    return adapt;
  }

  /**
   * Performs type convertion on column value
   * @return  converted value.
   * @exception ServiceException if error occurs.
   */
  @Override
  public Object convertValue(Object val,
                   int valueType,
                   int valueScale)
    throws ServiceException {

    // Only character values get column-driven conversion; every other type skips the column
    // lookup.
    if (Types.CHAR == valueType ||
        Types.VARCHAR == valueType) {
      int rsbType = column.getDataType();
      boolean  isUnsigned = StringUtils.toBoolean( column.getAttribute( "IsUnsigned" ), false );
      if (isUnsigned) {
        rsbType = TypeMapper.toUnsigned( rsbType );
      }
      if (-2 == rsbType ||
          -3 == rsbType) {
        return val;
      } else {
        if (Types.CHAR == rsbType || Types.VARCHAR == rsbType){
          return val;
        }
      }

      // A scale of -1 means the caller gave none, so the column precision is used instead: scale
      // -1 on a column of precision 10 gives prec 10.
      int prec = valueScale;
      if (valueScale == -1) {
        prec = column.getPrecision();
      }

      // The post converter runs only on this path; the fallback at the end applies the first
      // converter alone.
      Object newVal = converter.convert(val, rsbType, prec);
      return postConverter.convert( newVal );
    }
    return converter.convert( val, valueType, valueScale);
  }
}
