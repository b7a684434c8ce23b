/*
 * Mouse handler on a download's destination label that asks the view to open that destination on a
 * primary-button double click.
 */
package app.upload;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

class DoubleClickOpener implements EventHandler {

	final AssetDownloadTask transfer;
	final DownloadTaskView view;

	DoubleClickOpener(DownloadTaskView view, AssetDownloadTask transfer) {
		this.view = view;
		this.transfer = transfer;
	}

	public void handleClick(MouseEvent me) {
		if (me.getButton().equals(MouseButton.PRIMARY) && me.getClickCount() == 2) {
			view.openDestination(transfer);
		}
		return;
	}

	@Override
	public void handle(Event event) {
		// The raw EventHandler type hands over an untyped Event, so this cast throws if the
		// handler is registered for anything other than mouse events.
		handleClick((MouseEvent) event);
		return;
	}

}
