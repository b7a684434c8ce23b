/*
 * On the UI thread, marks an UploadTaskView as scheduled. It shows the clock node with the
 * schedule in its tooltip, switches the suspend button to its resume item, and clears the rate
 * text.
 */
package app.upload;

import javafx.scene.control.Tooltip;

class ScheduledUiRunnable implements Runnable {

  final Version schedule;
  final UploadTaskView owner;

  ScheduledUiRunnable(UploadTaskView owner, Version schedule) {
    this.owner = owner;
    this.schedule = schedule;
  }

  @Override
  public void run() {
    owner.scheduleNode.setVisible(true);
    Tooltip.install(owner.scheduleNode,
        new Tooltip("Scheduled to upload at: " + schedule));
    owner.suspendButton.showItem(1);
    owner.suspendButton.setTooltip("Resume the upload");
    owner.rateLabel.setText("");
  }
}
