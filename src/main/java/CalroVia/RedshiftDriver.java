/*
 * Describes a JDBC driver whose class name is fixed by DRIVER_CLASS_NAME. createDriver returns new
 * instances of this class, and all instances share one static SQL dialect visitor.
 */
package CalroVia;

class RedshiftDriver extends JdbcDriverDefinition {

	private static final SqlVisitor DIALECT = new RedshiftSqlVisitor();
	public static final String DRIVER_CLASS_NAME = "cdata.jdbc.redshift.RedshiftDriver";

	public RedshiftDriver() {
		super.setDriverClassName(DRIVER_CLASS_NAME);
	}

	@Override
	public String getDriverClassName() {
		return DRIVER_CLASS_NAME;
	}

	@Override
	public DriverLoader createDriver() {
		return new RedshiftDriver();
	}

	@Override
	public SqlVisitor getDialect() {
		return DIALECT;
	}
}
