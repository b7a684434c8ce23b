/*
 * Action handler for the Update radio button: while the button is selected it sets the picker's
 * conflictResolution to UPDATE and refreshes the target label, so the label drops the rename
 * lookup.
 */
package app.upload;

import arc.mf.data.mover.transfer.DownloadConflictResolution;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.RadioButton;

class UpdateHandler implements EventHandler {

    final RadioButton button;
    final DestinationPicker pane;

    UpdateHandler(DestinationPicker pane, RadioButton button) {
        this.pane = pane;
        this.button = button;
    }

    public void onUpdateSelected(ActionEvent actionEvent) {
        if (button.isSelected()) {
            pane.conflictResolution = DownloadConflictResolution.UPDATE;
            pane.refreshLabel();
        }
    }

    public void handle(Event event) {
        // The raw Event is cast, so this must only be set as an action handler.
        onUpdateSelected((ActionEvent) event);
    }
}
