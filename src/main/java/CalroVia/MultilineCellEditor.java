/*
 * Edits a table cell through a read-only text field plus a drop button; the button, or focusing
 * the field, toggles a popup holding a word-wrapping text area loaded with the committed value.
 * When the popup closes, its text becomes the cell value, editing stops and every registered
 * action listener gets an event. If Escape was pressed, editing is cancelled instead. Focus events
 * of the text area are passed on to focus listeners registered on the editor itself.
 */
package CalroVia;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableCellEditor;

class MultilineCellEditor extends AbstractCellEditor implements TableCellEditor {
    private JPopupMenu popupMenu;
    private JTextField textField;
    private JPanel panel;
    private JButton button;
    private JTextArea textArea;
    private int columns;
    /**
     * Flipped only by togglePopup and reset to false when a new cell starts editing.
     */
    boolean popupOpen = false;
    /**
     * Committed text of the cell; the text area works on its own copy and writes back here only
     * when the popup closes without Escape.
     */
    private String value;
    /**
     * Set by Escape in the text area and cleared each time the popup is about to show, so it only
     * covers the current popup session.
     */
    private boolean cancelled;

    public MultilineCellEditor(int columns) {
        panel = new JPanel(new BorderLayout());
        textField = new CellTextField(columns);
        textField.setEditable(false);
        button = new JButton("\u25bc");
        button.addActionListener(e -> togglePopup());
        panel.add(textField, BorderLayout.CENTER);
        panel.add(button, BorderLayout.EAST);

        popupMenu = new JPopupMenu();
        textArea = new JTextArea(5, 40);
        textArea.setFont(textField.getFont());
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setName("MultilineEditor");

        JScrollPane scrollPane = new JScrollPane(textArea);
        scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        popupMenu.setLayout(new BorderLayout());
        popupMenu.add(scrollPane, BorderLayout.CENTER);

        this.columns = columns;

        installListeners();
    }

    public void addActionListener(ActionListener l) {
        // Action and focus listeners share the EventListenerList inherited from
        // AbstractCellEditor, kept apart by their class key.
        listenerList.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }

    public void addFocusListener(FocusListener l) {
        listenerList.add(FocusListener.class, l);
    }

    public void removeFocusListener(FocusListener l) {
        listenerList.remove(FocusListener.class, l);
    }

    private void togglePopup() {
        if (!this.popupOpen) {
            // Opens just below the panel at its left edge; the area is refilled from the committed
            // value each time it opens.
            popupMenu.show(panel, 0, panel.getHeight());
            textArea.setText(value);
            textArea.requestFocus();
        } else {
            popupMenu.setVisible(false);
        }
        this.popupOpen = !popupOpen;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // A null cell stays null instead of becoming the text null, and each new edit starts with
        // the popup counted as closed.
        setValue(value != null ? value.toString() : null);
        popupOpen = false;
        return panel;
    }

    @Override
    public Object getCellEditorValue() {
        // Returns the committed text, not whatever is currently typed in the open text area.
        return getValue();
    }

    private void setValue(String value) {
        this.value = value;
        textField.setText(this.value);
    }

    public String getValue() {
        return value;
    }

    public int getColumns() {
        return columns;
    }

    private void installListeners() {
        // Focusing the read-only field opens the popup, or hides it if popupOpen is already true.
        textField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                togglePopup();
            }
        });
        textArea.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    cancelled = true;
                }
            }
        });
        textArea.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                // The text area's own events are forwarded unchanged, so listeners see the text
                // area as the source.
                FocusListener[] listeners = listenerList.getListeners(FocusListener.class);
                if (listeners != null) {
                    for (int i = 0; i < listeners.length; i++) {
                        listeners[i].focusGained(e);
                    }
                }
            }

            @Override
            public void focusLost(FocusEvent e) {
                FocusListener[] listeners = listenerList.getListeners(FocusListener.class);
                if (listeners != null) {
                    for (int i = 0; i < listeners.length; i++) {
                        listeners[i].focusLost(e);
                    }
                }
            }
        });
        popupMenu.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                cancelled = false;
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                // Escape restores the previous text and cancels; otherwise the text is committed
                if (cancelled) {
                    textArea.setText(getValue());
                    cancelCellEditing();
                    return;
                }
                // The value is set before stopCellEditing so that a table reading
                // getCellEditorValue during the stop sees the new text.
                setValue(textArea.getText());
                stopCellEditing();
                ActionListener[] listeners = listenerList.getListeners(ActionListener.class);
                if (listeners != null) {
                    for (int i = 0; i < listeners.length; i++) {
                        // Each listener gets its own event whose source is this editor and whose
                        // action command is the committed text.
                        listeners[i].actionPerformed(new ActionEvent(MultilineCellEditor.this, ActionEvent.ACTION_PERFORMED, getValue()));
                    }
                }
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });

    }

}
