package CalroVia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.Field;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import org.junit.jupiter.api.Test;

/**
 * The editor's commit and cancel, as its popup's listeners see them. The popup is not shown, so
 * this runs without a display too (CI is headless): the test plays the popup opening and closing.
 */
class MultilineCellEditorTest {

    @Test
    void closingThePopupCommitsTheTextAndEscKeepsTheOldValue() throws Exception {
        MultilineCellEditor editor = new MultilineCellEditor(20);
        JTable table = new JTable(new Object[][] { { "SSLServerCert", "old cert" } }, new Object[] { "Name", "Value" });
        table.getColumnModel().getColumn(1).setCellEditor(editor);
        Field field = MultilineCellEditor.class.getDeclaredField("popupMenu");
        field.setAccessible(true);
        JPopupMenu popup = (JPopupMenu) field.get(editor);
        JTextArea text = (JTextArea) ((JScrollPane) popup.getComponent(0)).getViewport().getView();

        table.editCellAt(0, 1);
        popup(popup, true);
        text.setText("-----BEGIN CERTIFICATE-----\nMIIB");
        popup(popup, false);
        assertEquals("-----BEGIN CERTIFICATE-----\nMIIB", table.getValueAt(0, 1));
        assertEquals(false, table.isEditing());

        table.editCellAt(0, 1);
        popup(popup, true);
        text.setText("changed");
        for (KeyListener listener : text.getKeyListeners()) {
            listener.keyPressed(new KeyEvent(text, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
        }
        popup(popup, false);
        assertEquals("-----BEGIN CERTIFICATE-----\nMIIB", table.getValueAt(0, 1));
        assertEquals("-----BEGIN CERTIFICATE-----\nMIIB", text.getText());
        assertEquals(false, table.isEditing());
    }

    private static void popup(JPopupMenu popup, boolean visible) {
        for (PopupMenuListener listener : popup.getPopupMenuListeners()) {
            if (visible) {
                listener.popupMenuWillBecomeVisible(new PopupMenuEvent(popup));
            } else {
                listener.popupMenuWillBecomeInvisible(new PopupMenuEvent(popup));
            }
        }
    }
}
