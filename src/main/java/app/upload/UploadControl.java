/*
 * Upload panel tied to the dialog's OK button: onBusyChanged(true) enables OK and
 * onBusyChanged(false) disables it.
 */
package app.upload;

import javafx.stage.Stage;

class UploadControl extends UploadPanel {

    final ShareableDialog dialog;
    
    UploadControl(ShareableDialog dialog, ServerSession session, Stage stage, UploadSpec spec) {
        super(session, stage, spec);
        this.dialog=dialog;
    }
    
    @Override
    public void onBusyChanged(boolean busy) {
        if (busy) {
            dialog.okButton.setDisable(false);
        } else {
            dialog.okButton.setDisable(true);
        }
    }

}
