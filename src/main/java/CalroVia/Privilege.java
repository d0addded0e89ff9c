package CalroVia;

/**
 * The privileges of a user on a database, as MySQL's mysql.db table names them.
 */
enum Privilege {
  Select_priv, Insert_priv, Update_priv, Delete_priv, Create_priv, Drop_priv, Grant_priv, Show_db_priv,
  Show_view_priv, Alter_priv, Lock_tables_priv
}
