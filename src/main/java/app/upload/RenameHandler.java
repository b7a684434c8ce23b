/*
 * Action handler for the Rename radio button: while the button is selected it sets the picker's
 * conflictResolution to RENAME and refreshes the target label, which then shows the next available
 * name.
 */
package app.upload;

import arc.mf.data.mover.transfer.DownloadConflictResolution;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.RadioButton;

class RenameHandler implements EventHandler {

    final RadioButton button;
    final DestinationPicker pane;

    RenameHandler(DestinationPicker pane, RadioButton button) {
        this.pane = pane;
        this.button = button;
    }

    public void onRenameSelected(ActionEvent actionEvent) {
        if (button.isSelected()) {
            pane.conflictResolution = DownloadConflictResolution.RENAME;
            pane.refreshLabel();
        }
    }

    public void handle(Event event) {
        // The raw Event is cast, so this must only be set as an action handler.
        onRenameSelected((ActionEvent) event);
    }
}
