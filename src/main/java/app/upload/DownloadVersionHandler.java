/*
 * Action handler for the update window's download button. It closes the window, reports the chosen
 * version string through onDownload, and then starts the download on a new thread named Software
 * Update, which keeps the transfer off the JavaFX application thread.
 */
package app.upload;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;

class DownloadVersionHandler implements EventHandler {
    final UpdateWindow window;
    final PackageRecord version;

    DownloadVersionHandler(UpdateWindow window,PackageRecord version) {
        this.window = window;
        this.version = version;
    }

    public void handleAction(@SuppressWarnings("exports") ActionEvent evt) {
        // Close the window
        window.stage.close();
        // Start the download
        window.onDownload(version.getVersion());
        Thread th = new Thread(new DownloadRunnable(this),"Software Update");
        th.start();
        
    }

    @Override
    public void handle(Event event) {
        handleAction((ActionEvent)event);
    }
}
