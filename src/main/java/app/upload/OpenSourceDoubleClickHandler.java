/*
 * Mouse handler on an upload source label. It opens that file or directory only on a
 * primary-button double click and ignores other clicks.
 */
package app.upload;

import java.io.File;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

class OpenSourceDoubleClickHandler implements EventHandler {
    final File file;
    final UploadView view;
    OpenSourceDoubleClickHandler(UploadView view,File f) {
        this.view = view;
        this.file = f;
    }
    public void handleDoubleClick(@SuppressWarnings("exports") MouseEvent evt) {
        if (evt.getButton().equals(MouseButton.PRIMARY)) {
            // Exactly 2 excludes both single clicks and triple clicks.
            if (evt.getClickCount() == 2) {
                view.openFile(file);
            }
        }
    }
    @Override
    public void handle(Event event) {
        handleDoubleClick((MouseEvent)event);
    }
}
