/*
 * Handles update-window results for the host bar: cancel clears the stopped flag DownloadAction
 * set, and a download removes the static checker node and shows the version.
 */
package app.upload;

class DownloadTracker implements UpdateCallback {
   final DownloadAction handler;

   DownloadTracker(DownloadAction handler) {
      this.handler = handler;
   }

   @Override
   public void onCancel() {
      this.handler.host.stopped = false;
   }

   @Override
   public void onDownload(String version) {
      this.handler.host.getChildren().remove(UpdateStatusBar.checker);
      this.handler.host.statusLabel.setText("Downloading version " + version);
   }
}
