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
    // Each run adds a new relaunch button to the owner's children.
    owner.statusLabel.setText("Version " + version + " ready");
    owner.installButton = new OkButton("Relaunch");
    owner.installButton.setOnAction(new RelaunchHandler(this));
    owner.getChildren().add(owner.installButton);
  }           
}
