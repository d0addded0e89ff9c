package CalroVia;

/**
 * Redshift's SQL dialect: PostgreSQL's, which Redshift speaks.
 */
public class RedshiftSqlVisitor extends PostgreSqlDialect
{
}
