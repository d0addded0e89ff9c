package CalroVia;

import javax.swing.JTextField;

/**
 * The text field that shows a cell's value in MultilineCellEditor.
 */
class CellTextField extends JTextField
{
	public CellTextField(int columns)
	{
		super(columns);
	}
}
