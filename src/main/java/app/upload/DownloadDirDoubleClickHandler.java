/*
 * Mouse handler on the download directory label. It opens the task's root directory only on a
 * primary-button double click.
 */
package app.upload;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

class DownloadDirDoubleClickHandler implements EventHandler {
    final DownloadJournal task;
    final DownloadView view;
    DownloadDirDoubleClickHandler(DownloadView view, DownloadJournal task) {
        this.view = view;
        this.task = task;
    }
    public void handleDoubleClick(@SuppressWarnings("exports") MouseEvent evt) {
        if (evt.getButton().equals(MouseButton.PRIMARY)) {
            // The count is exactly 2 only on the second click of a quick pair, so single clicks
            // and triple clicks do nothing.
            if (evt.getClickCount() == 2) {
                view.openDirectory(task);
            }
        }
    }
    @Override
    public void handle(Event event) {
        handleDoubleClick((MouseEvent)event);
    }
}
