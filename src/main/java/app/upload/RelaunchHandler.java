/*
 * Handles the Relaunch button's action by asking the VersionReadyRunnable's UpdateStatusBar to
 * relaunch into that runnable's version.
 */
package app.upload;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;

class RelaunchHandler implements EventHandler {
  final VersionReadyRunnable runnable;
  RelaunchHandler(VersionReadyRunnable runnable) {
    this.runnable = runnable;
  }
  public void onAction(ActionEvent event) {
    runnable.owner.relaunch(runnable.version);
  }

  @Override
  public void handle(Event event) {
    onAction((ActionEvent) event);
  }
}
