package CalroVia;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Types;
import java.util.Base64;

/**
 * Converts values to the Java value of a SQL type (java.sql.Types), and values to their text.
 */
public class ValueConverter
{
  public static final ValueConverter DEFAULT = new ValueConverter();

  /** A converter of its own. */
  public ValueConverter create()
  {
    return new ValueConverter();
  }

  /** The text of a value: Base64 for bytes, "yyyy-MM-dd HH:mm:ss" for a java.util.Date. */
  public String convert(Object value)
  {
    if (value == null) {
      return null;
    }
    if (value instanceof byte[]) {
      return Base64.getEncoder().encodeToString((byte[]) value);
    }
    if (value instanceof java.util.Date && !(value instanceof java.sql.Date) && !(value instanceof java.sql.Time)) {
      DateFormatter date = DateFormatter.now();
      date.setTime(((java.util.Date) value).getTime());
      return date.format("yyyy-MM-dd HH:mm:ss");
    }
    return value.toString();
  }

  /**
   * The value as the given SQL type; a DECIMAL or NUMERIC is rounded to the scale when the scale
   * is above 0.
   *
   * @throws ServiceException if the value can't be read as that type
   */
  public Object convert(Object value, int sqlType, int scale) throws ServiceException
  {
    if (value == null) {
      return null;
    }
    String text = value instanceof byte[] ? convert(value) : value.toString().trim();
    try {
      switch (sqlType) {
        case Types.BIT:
        case Types.BOOLEAN:
          if (!text.equalsIgnoreCase("true") && !text.equalsIgnoreCase("false") && !text.equals("1") && !text.equals("0")) {
            throw new IllegalArgumentException();
          }
          return Boolean.valueOf(text.equalsIgnoreCase("true") || text.equals("1"));
        case Types.TINYINT:
        case Types.SMALLINT:
        case Types.INTEGER:
          return Integer.valueOf(text);
        case Types.BIGINT:
          return Long.valueOf(text);
        case Types.REAL:
          return Float.valueOf(text);
        case Types.FLOAT:
        case Types.DOUBLE:
          return Double.valueOf(text);
        case Types.DECIMAL:
        case Types.NUMERIC:
          BigDecimal number = new BigDecimal(text);
          return scale > 0 ? number.setScale(scale, RoundingMode.HALF_UP) : number;
        case Types.DATE:
          return new java.sql.Date(DateFormatter.parse(text, false).getMillis());
        case Types.TIME:
          return new java.sql.Time(DateFormatter.parseTime(text).getMillis());
        case Types.TIMESTAMP:
          return new java.sql.Timestamp(DateFormatter.parse(text, false).getMillis());
        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
          return value instanceof byte[] ? value : Base64.getDecoder().decode(text);
        default:
          return value instanceof String ? value : text;
      }
    } catch (IllegalArgumentException e) {
      throw new ServiceException("ValueConverter", "The value '" + value + "' is not a valid " + NumberUtils.toTypeName(sqlType) + ".");
    }
  }
}
