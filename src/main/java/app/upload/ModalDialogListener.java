package app.upload;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * ModalDialogListener listens for window events and brings modal
 * dialogs to the front when their owner window is activated.
 */
class ModalDialogListener
	extends WindowAdapter {

	private Window owner;
	private Window dialog;

	/**
	 * The listener is added to both windows so that a close event from either one unregisters it
	 * and removes the dialog from the stack.
	 */
	public ModalDialogListener(Window owner, Dialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
		this.owner.addWindowListener(this);
		this.dialog.addWindowListener(this);
		WindowLayout.modalDialogs.add(dialog);
	}

	@Override
	public void windowClosed(WindowEvent e) {
		owner.removeWindowListener(this);
		dialog.removeWindowListener(this);
		WindowLayout.modalDialogs.remove(dialog);
	}

	@Override
	public void windowActivated(WindowEvent e) {
		// Only activation of the owner raises the modal dialogs. Activation of the dialog itself
		// is ignored.
		if (e.getSource().equals(owner)) {
			WindowLayout.bringModalsToFront();
		}
	}

}
