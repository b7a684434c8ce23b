/*
 * Shown handler for the main stage that hands resuming or disabling tasks to Platform.runLater, so
 * that work runs later on the FX thread, after this event's handling returns.
 */
package app.upload;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.stage.WindowEvent;

class WindowShownHandler implements EventHandler {
    final MainWindow app;
    WindowShownHandler(MainWindow mainWindow) {
		this.app = mainWindow;
	}
    @Override
	public void handle(Event event) {
		onShown((WindowEvent) (event));
	}

    public void onShown(WindowEvent windowEvent) {
		Platform.runLater(new ShownEnableTask(this));
	}
}
