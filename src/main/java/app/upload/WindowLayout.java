package app.upload;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.Iterator;
import java.util.Stack;

/**
 * WindowLayout provides helper methods for arranging windows in relation
 * to the screen or each other.
 */
public class WindowLayout {

	/**
	 * Centers the specified window in relation to either another window or
	 * the screen.
	 *
	 * @param parent   Optional. The window to center the new window on.
	 *                 <code>Null</code> denotes centering on the screen.
	 * @param window   The window to be repositioned / centered.
	 * @param relation <code>4</code> centers the window; any other value places
	 *                 it at the top left of the screen.
	 */
	public static void center(Window parent, Window window, int relation) {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int xo, yo, w, h;
		// With no parent, the frame used is the whole screen.
		if (parent == null) {
			xo = 0;
			yo = 0;
			w = screenSize.width;
			h = screenSize.height;
		} else {
			xo = parent.getX();
			yo = parent.getY();
			w = parent.getWidth();
			h = parent.getHeight();
		}
		int x = 0;
		int y = 0;
		// Only relation 4 centers. Any other value leaves the origin at 0,0.
		switch (relation) {
		case 4:
			x = xo + (w - window.getWidth()) / 2;
			y = yo + (h - window.getHeight()) / 2;
			break;
		}
		// The window is clamped to the screen. The left and top checks run last, so a window
		// larger than the screen is pinned at 0,0.
		if (x + window.getWidth() > screenSize.width) {
			x = screenSize.width - window.getWidth();
		}
		if (x < 0) {
			x = 0;
		}
		if (y + window.getHeight() > screenSize.height) {
			y = screenSize.height - window.getHeight();
		}
		if (y < 0) {
			y = 0;
		}
		window.setLocation(x, y);
		registerModal(parent, window);
	}

	static Stack modalDialogs = new Stack();

	/**
	 * Only modal dialogs that have an owner are tracked. Their listener adds them to modalDialogs
	 * and removes them again on close.
	 */
	private static synchronized void registerModal(Window owner, Window dialogWindow) {
		if (!(dialogWindow instanceof Dialog)) {
			return;
		}
		Dialog dialog = (Dialog) dialogWindow;
		if (!dialog.isModal()) {
			return;
		}
		if (owner != null) {
			new ModalDialogListener(owner, dialog);
		}
	}

	static synchronized void bringModalsToFront() {
		Iterator i = modalDialogs.iterator();
		while (i.hasNext()) {
			Window dialog = (Window) i.next();
			dialog.toFront();
		}
	}

}
