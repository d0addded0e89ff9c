package CalroVia;

/**
 * The kind of a SQL statement.
 */
public enum QueryType
{
  UNKNOWN,
  SELECT,
  INSERT,
  UPDATE,
  DELETE,
  GETDELETED,
  EXEC,
  DROP,
  ADD_COLUMN,
  ALTER_COLUMN,
  DROP_COLUMN,
  RENAME_COLUMN,
  RENAME_TABLE
}
