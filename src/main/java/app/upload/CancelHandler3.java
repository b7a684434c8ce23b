/*
 * Action handler for the update window's Cancel button. It closes the window's stage first and
 * then notifies the window through onCancel.
 */
package app.upload;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;

class CancelHandler3 implements EventHandler {
    final UpdateWindow window;
    CancelHandler3(UpdateWindow window) {
        this.window = window;
    }

    public void handleAction(@SuppressWarnings("exports") ActionEvent evt) {
        window.stage.close();
        window.onCancel();
    }

    @Override
    public void handle(Event event) {
        handleAction((ActionEvent)event);
    }

}
