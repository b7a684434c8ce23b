/*
 * Action handler that sets the host status bar's stopped flag and opens the update window for the
 * given versions with a DownloadTracker bound to that host. handle casts every event to
 * ActionEvent.
 */
package app.upload;

import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;

class DownloadAction implements EventHandler {
   final List versions;
   final UpdateStatusBar host;

   DownloadAction(UpdateStatusBar host, List versions) {
       this.host = host;
       this.versions = versions;
   }

   public void onAction(ActionEvent event) {
       this.host.stopped = true;
       UpdateWindow.show(this.versions, new DownloadTracker(this));
   }

   @Override
   public void handle(Event event) {
       this.onAction((ActionEvent)event);
   }
}
