/*
 * Mouse handler for the open button beside an upload source. Any click opens, through the view,
 * the file or directory captured when the handler was built.
 */
package app.upload;

import java.io.File;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

class OpenSourceHandler implements EventHandler {
    final File file;
    final UploadView view;
    OpenSourceHandler(UploadView view,File f) {
        this.view = view;
        this.file = f;
    }

    public void handleClick(@SuppressWarnings("exports") MouseEvent evt) {
        view.openFile(file);
    }

    @Override
    public void handle(Event event) {
        handleClick((MouseEvent)event);
    }
}
