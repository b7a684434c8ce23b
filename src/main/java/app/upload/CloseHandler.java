/*
 * Close-request handler for the dialog's stage. handle forwards to onCloseRequest, which leaves
 * the event unconsumed, so the window closes.
 */
package app.upload;

import javafx.event.EventHandler;
import javafx.stage.WindowEvent;

class CloseHandler implements EventHandler<WindowEvent> {

    final ShareableDialog dialog;
    
    CloseHandler(ShareableDialog dialog) {
        this.dialog=dialog;
    }

    public void onCloseRequest(WindowEvent we) {
    }

    @Override
    public void handle(WindowEvent event) {
        onCloseRequest(event);
    }
}
