/*
 * Action handler for the Fail radio button: while the button is selected it sets the picker's
 * conflictResolution to FAIL and refreshes the target label, which then shows the directory plus
 * section without the rename lookup.
 */
package app.upload;

import arc.mf.data.mover.transfer.DownloadConflictResolution;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.RadioButton;

class FailHandler implements EventHandler {

    final RadioButton button;
    final DestinationPicker pane;

    FailHandler(DestinationPicker pane, RadioButton button) {
        this.pane = pane;
        this.button = button;
    }

    public void onFailSelected(ActionEvent actionEvent) {
        if (button.isSelected()) {
            pane.conflictResolution = DownloadConflictResolution.FAIL;
            pane.refreshLabel();
        }
    }

    public void handle(Event event) {
        // The raw Event is cast, so this must only be set as an action handler.
        onFailSelected((ActionEvent) event);
    }
}
