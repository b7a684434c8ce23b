/*
 * Handler for the dialog's OK button. It asks ShareableDialog.startTransfer to launch the download
 * or upload, so a launch that fails leaves the dialog open for another attempt.
 */
package app.upload;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.stage.Stage;

class ConfirmHandler implements EventHandler<ActionEvent> {

    final Stage stage;
    final ShareableDialog dialog;
    
    ConfirmHandler(ShareableDialog dialog, Stage stage) {
        this.dialog = dialog;
        this.stage = stage;
    }

    public void onConfirm(ActionEvent ae) {
        // Close only once the transfer has started
        if (dialog.startTransfer()) {
            stage.close();
        }
    }

    @Override
    public void handle(ActionEvent event) {
        onConfirm(event);
    }
}
