package CalroVia;

import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.util.Properties;
import javax.swing.DefaultCellEditor;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * The property controls in a window: the driver's connection properties (Driver.getPropertyInfo,
 * the visible rows of ServiceNowPropertyCatalog) by name and value in a JTable, the MULTILINE ones
 * (SSLServerCert, OAuthJWTCert) edited with MultilineCellEditor, the PASSWORD and SENSITIVE ones
 * shown and edited with MaskedPasswordField. Each value set is printed as Name=value.
 *
 * The controls are package-private, so the example is in package CalroVia and is compiled beside
 * the jar (the single-file launcher would load it apart from the jar's package):
 *
 *   javac -cp target/calrovia-servicenow-1.0.0.jar -d target/examples examples/PropertyGrid.java
 *   java -cp target/calrovia-servicenow-1.0.0.jar:target/examples CalroVia.PropertyGrid ["<connection string>"]
 */
public class PropertyGrid {
	public static void main(String[] args) throws Exception {
		String url = "jdbc:servicenow:" + (args.length > 0 ? args[0] : "");
		DriverPropertyInfo[] properties = DriverManager.getDriver(url).getPropertyInfo(url, new Properties());
		String[] catalog = ServiceNowPropertyCatalog.instance.getConnectionProperties();
		DefaultTableModel model = new DefaultTableModel(new Object[] { "Name", "Value" }, 0) {
			@Override
			public boolean isCellEditable(int row, int column) {
				return column == 1;
			}
		};
		boolean[] multiline = new boolean[properties.length];
		boolean[] sensitive = new boolean[properties.length];
		for (int row = 0; row < properties.length; row++) {
			model.addRow(new Object[] { properties[row].name, properties[row].value });
			for (int i = 0; i + 19 <= catalog.length; i += 19) {
				if (catalog[i].equals(properties[row].name)) {
					multiline[row] = catalog[i + 14].contains("MULTILINE");
					sensitive[row] = !catalog[i + 9].isEmpty();
				}
			}
		}
		model.addTableModelListener(e -> {
			if (e.getType() == TableModelEvent.UPDATE && e.getColumn() == 1) {
				System.out.println(model.getValueAt(e.getFirstRow(), 0) + "=" + model.getValueAt(e.getFirstRow(), 1));
			}
		});
		SwingUtilities.invokeLater(() -> {
			TableCellEditor multilineEditor = new MultilineCellEditor(20);
			TableCellEditor passwordEditor = new DefaultCellEditor(new MaskedPasswordField(20));
			MaskedPasswordField maskedValue = new MaskedPasswordField(20);
			TableCellRenderer maskedRenderer = (table, value, selected, focused, row, column) -> {
				maskedValue.setText(value == null ? "" : value.toString());
				return maskedValue;
			};
			JTable table = new JTable(model) {
				@Override
				public TableCellEditor getCellEditor(int row, int column) {
					return column != 1 ? super.getCellEditor(row, column) : multiline[row] ? multilineEditor : sensitive[row] ? passwordEditor : super.getCellEditor(row, column);
				}

				@Override
				public TableCellRenderer getCellRenderer(int row, int column) {
					return column == 1 && sensitive[row] && !multiline[row] ? maskedRenderer : super.getCellRenderer(row, column);
				}
			};
			JFrame frame = new JFrame("CalroVia connection properties");
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.add(new JScrollPane(table));
			frame.setSize(700, 500);
			frame.setVisible(true);
		});
	}
}
