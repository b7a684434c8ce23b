/*
 * Showing handler for the main stage. It casts the event to a WindowEvent and passes it to
 * onShowing, whose body is empty, so showing the window does no work here.
 */
package app.upload;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.stage.WindowEvent;

class WindowShowingHandler implements EventHandler {
    final MainWindow app;

    WindowShowingHandler(MainWindow app) {
        this.app = app;
    }

    @Override
	public void handle(Event event) {
		onShowing((WindowEvent) (event));
	}
	
    public void onShowing(WindowEvent evt) {
	}
}
