/*
 * Action handler that opens the DestinationPicker's directory chooser over the given stage.
 */
package app.upload;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.stage.Stage;

class BrowseHandler implements EventHandler {

    final Stage stage;
    final DestinationPicker pane;

    BrowseHandler(DestinationPicker pane, Stage stage) {
        this.pane = pane;
        this.stage = stage;
    }

    public void onBrowse(ActionEvent actionEvent) {
        pane.chooseDirectory(stage);
    }

    public void handle(Event event) {
        // The raw Event is cast to ActionEvent, so this must only be set as an action handler.
        onBrowse((ActionEvent) event);
    }
}
