/*
 * Clears the UpdateStatusBar status label reached through the DelayedClear that queued it on the
 * JavaFX thread.
 */
package app.upload;

class ClearStatusTask implements Runnable {
   final DelayedClear sleeper;

   ClearStatusTask(DelayedClear sleeper) {
      this.sleeper = sleeper;
   }

   @Override
   public void run() {
      this.sleeper.host.statusLabel.setText("");
   }
}
