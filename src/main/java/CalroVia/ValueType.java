package CalroVia;

/**
 * The type of a SQL value.
 */
public enum ValueType
{
  NULL,
  STRING,
  NUMBER,
  BOOLEAN,
  DATETIME
}
