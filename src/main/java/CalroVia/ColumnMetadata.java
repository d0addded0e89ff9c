/*
 * Exposes a column's descriptive information together with its column type.
 */
package CalroVia;

public interface ColumnMetadata {
  ColumnInfo getColumnInfo();
  ColumnType getColumnType();
}
