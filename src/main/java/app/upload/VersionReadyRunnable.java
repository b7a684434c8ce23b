/*
 * Announces a ready version in an UpdateStatusBar's label and adds a Relaunch button whose handler
 * relaunches into that version.
 */
package app.upload;

class VersionReadyRunnable implements Runnable {

  final String version;
  final UpdateStatusBar owner;

  VersionReadyRunnable(UpdateStatusBar owner, String version) {
    this.owner = owner;
    this.version = version;
  }

  @Override
  public void run() {
    // Each run replaces the relaunch button of an earlier run.
    owner.statusLabel.setText("Version " + version + " ready");
    // Removing the old button first leaves exactly one install button among the bar's children.
    owner.getChildren().remove(owner.installButton);
    owner.installButton = new OkButton("Relaunch");
    // The handler reads both owner and version from this runnable.
    owner.installButton.setOnAction(new RelaunchHandler(this));
    owner.getChildren().add(owner.installButton);
  }           
}
