/*
 * Destination picker for downloads that reports its validation to the owning dialog. A valid
 * destination marks the transfer ready, saves it as the download dir and enables OK only when
 * canStart allows it. An invalid destination disables OK.
 */
package app.upload;

import javafx.stage.Stage;

class DownloadControl extends DestinationPicker {

    final ShareableDialog dialog;
    
    DownloadControl(ShareableDialog dialog, Stage stage, ShareManifest mf, AssetIdCollector col) {
        super(stage, mf, col);
        this.dialog=dialog;
    }

    @Override
    public void onValidationChanged(boolean valid) {
        if (valid) {
            dialog.transferReady = true;
            // Save the dir
            DataMoverSettings.setDownloadDir(this.getDestination());
            if (dialog.canStart()) {
                dialog.okButton.setDisable(false);
            } else {
                dialog.okButton.setDisable(true);
            }
        } else {
            dialog.transferReady = false;
            dialog.okButton.setDisable(true);
        }
    }
}
