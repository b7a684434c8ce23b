/*
 * Returns the suspend button to its pause item (item 0), gives it a suspend tooltip, and activates
 * it.
 */
package app.upload;

class SuspendedUiRunnable implements Runnable {

  final UploadTaskView owner;

  SuspendedUiRunnable(UploadTaskView owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.suspendButton.showItem(0);
    owner.suspendButton.setTooltip("Suspend the upload");
    owner.suspendButton.activate();
  }           
}
