/*
 * Mouse handler that passes any click on the upload view's erase button to onDiscardClicked, which
 * discards that upload.
 */
package app.upload;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

class ClearHistoryHandler implements EventHandler {
    final UploadView view;
    ClearHistoryHandler(UploadView view) {
        this.view = view;
    }

    public void handleClick(@SuppressWarnings("exports") MouseEvent evt) {
        view.onDiscardClicked();
    }

    @Override
    public void handle(Event event) {
        handleClick((MouseEvent)event);
    }
}
