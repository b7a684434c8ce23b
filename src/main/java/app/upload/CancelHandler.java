/*
 * Action handler for the dialog's Cancel button. Closing the stage fires its hidden handler, which
 * in ShareableDialog cancels the logon timer; nothing is started.
 */
package app.upload;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.stage.Stage;

class CancelHandler implements EventHandler<ActionEvent> {

    final Stage stage;
    final ShareableDialog dialog;
    
    CancelHandler(ShareableDialog dialog, Stage stage) {
        this.dialog = dialog;
        this.stage = stage;
    }

    public void onCancel(ActionEvent ae) {
        stage.close();
    }

    @Override
    public void handle(ActionEvent event) {
        onCancel(event);
    }
}
