/*
 * Blocks in TransferQueue.awaitJobs, then queues an ExitRunnable on the JavaFX thread to relaunch
 * from the stored path.
 */
package app.upload;

import javafx.application.Platform;

class ShutdownRunnable implements Runnable {

  final String path;
  final UpdateStatusBar owner;

  ShutdownRunnable(UpdateStatusBar owner, String path) {
    this.owner = owner;
    this.path = path;
  }
  
  @Override
  public void run() {
    TransferQueue.awaitJobs();
    Platform.runLater(new ExitRunnable(this));
  }
}
