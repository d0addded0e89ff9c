/*
 * Builds a result table of per-user database privileges from a PrivilegeStore. For each database
 * name, and for each user of that database, it emits one row holding the user, the database and
 * eleven privilege columns set to "Y" or "N". The rows are wrapped in a TableResult over the
 * columns given at construction.
 */
package CalroVia;

import java.util.ArrayList;
import java.util.List;

final class PrivilegeRowsTask extends MetaTableBase {
	private final PrivilegeStore source;

	public PrivilegeRowsTask(PrivilegeStore source, ColumnDefinition2[] columns) {
		super(null, columns);
		this.source = source;
	}

	@Override
	public RowSet buildRows() throws Exception {
		List rows = new ArrayList();
		String[] databases = this.source.getDatabaseNames();
		// One builder serves every row; each row sets the same thirteen columns, so none of them
		// keeps a value from the previous user.
		RowBuilder builder = new DefaultRowBuilder();
		int databaseCount = databases.length;

		for(int i = 0; i < databaseCount; ++i) {
			String database = databases[i];
			DatabaseDescriptor descriptor = this.source.getDatabase(database);
			String[] users = descriptor.getUserNames();
			int userCount = users.length;

			for(int j = 0; j < userCount; ++j) {
				String user = users[j];
				// Each hasPrivilege result becomes "Y" when true, e.g. a user holding only Select
				// gets Y in Select_priv and N in the other ten columns.
				builder.set("User", user).set("Db", database).set("Select_priv", descriptor.hasPrivilege(user, Privilege.Select_priv) ? "Y" : "N").set("Insert_priv", descriptor.hasPrivilege(user, Privilege.Insert_priv) ? "Y" : "N").set("Update_priv", descriptor.hasPrivilege(user, Privilege.Update_priv) ? "Y" : "N").set("Delete_priv", descriptor.hasPrivilege(user, Privilege.Delete_priv) ? "Y" : "N").set("Create_priv", descriptor.hasPrivilege(user, Privilege.Create_priv) ? "Y" : "N").set("Drop_priv", descriptor.hasPrivilege(user, Privilege.Drop_priv) ? "Y" : "N").set("Grant_priv", descriptor.hasPrivilege(user, Privilege.Grant_priv) ? "Y" : "N").set("Show_db_priv", descriptor.hasPrivilege(user, Privilege.Show_db_priv) ? "Y" : "N").set("Show_view_priv", descriptor.hasPrivilege(user, Privilege.Show_view_priv) ? "Y" : "N").set("Alter_priv", descriptor.hasPrivilege(user, Privilege.Alter_priv) ? "Y" : "N").set("Lock_tables_priv", descriptor.hasPrivilege(user, Privilege.Lock_tables_priv) ? "Y" : "N");
				rows.add(builder.build());
			}
		}

		// With no databases, or no users in any of them, the table has no rows but keeps its
		// columns.
		return new TableResult(this.columns, rows);
	}
}
