/*
 * Sleeps for the given delay on its own thread, then queues a ClearStatusTask on the JavaFX
 * thread; an interrupted sleep clears the label at once.
 */
package app.upload;

import javafx.application.Platform;

class DelayedClear implements Runnable {
   final long delayMillis;
   final UpdateStatusBar host;

   DelayedClear(UpdateStatusBar host, long delayMillis) {
      this.host = host;
      this.delayMillis = delayMillis;
   }

   @Override
   public void run() {
      try {
         Thread.sleep(this.delayMillis);
      } catch (Throwable e) {
      }

      Platform.runLater(new ClearStatusTask(this));
   }
}
