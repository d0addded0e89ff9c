/*
 * Swing password field that masks input with '*', reapplied whenever its UI is updated.
 */
package CalroVia;

import javax.swing.JPasswordField;

class MaskedPasswordField extends JPasswordField
{
	public int width;

	public MaskedPasswordField(int width)
	{
		this.width = width;
	}

	@Override
	public void updateUI()
	{
		super.updateUI();
		setEchoChar('*');
	}
}
