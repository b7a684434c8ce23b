/*
 * Mouse handler for the open button beside the download directory. Unlike the label's double-click
 * handler, any single click with any button opens the task's root directory.
 */
package app.upload;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

class OpenDownloadDirHandler implements EventHandler {
    final DownloadJournal task;
    final DownloadView view;
    OpenDownloadDirHandler(DownloadView view, DownloadJournal task) {
        this.view = view;
        this.task = task;
    }
    public void handleClick(@SuppressWarnings("exports") MouseEvent evt) {
        view.openDirectory(task);
    }

    @Override
    public void handle(Event event) {
        handleClick((MouseEvent)event);
    }
}
