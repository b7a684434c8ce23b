/*
 * A Swing password change dialog with fields for the current, new and confirmed password, which
 * resets itself on every setVisible call.
 */
package arc.mf.client.gui;

import app.upload.WindowLayout;

import java.awt.Cursor;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;

public class PasswordChangeDialog extends JDialog {

	private static PasswordChangeDialog instance = null;

	private JFrame owner;
	private JPasswordField currentPasswordField;
	private JPasswordField newPasswordField;
	private JPasswordField confirmPasswordField;
	private JTextArea messageArea;
	private JButton defaultButton;

	private Cursor previousCursor;

	/**
	 * Before the super call it centres on the owner, restores the default button and clears all
	 * three fields. After the call it clears the message area and its tooltip and restores the
	 * owner's saved cursor.
	 */
	public void setVisible(boolean visible) {
		WindowLayout.center(owner, this, 4);
		getRootPane().setDefaultButton(defaultButton);
		currentPasswordField.setText("");
		newPasswordField.setText("");
		confirmPasswordField.setText("");
		super.setVisible(visible);
		messageArea.setText("");
		messageArea.setToolTipText("");
		if (owner != null) {
			owner.setCursor(previousCursor);
		}
	} // setVisible

} // PasswordChangeDialog
