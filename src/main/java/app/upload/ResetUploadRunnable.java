/*
 * Clears an UploadTaskView's counters first and then restarts its job.
 */
package app.upload;

class ResetUploadRunnable implements Runnable {

  final UploadTaskView owner;

  ResetUploadRunnable(UploadTaskView owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.resetCounters();
    owner.job.restart();
  }               
}
