/*
 * Close-request handler for the update window. handleClose takes no action and does not consume
 * the event, so JavaFX closes the window as usual.
 */
package app.upload;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.stage.WindowEvent;

class CloseWindowHandler implements EventHandler {
    final UpdateWindow window;

    CloseWindowHandler(UpdateWindow window) {
        this.window = window;
    }

    public void handleClose(@SuppressWarnings("exports") WindowEvent evt) {    }

    @Override
    public void handle(Event event) {
        handleClose((WindowEvent)event);
    }
}
