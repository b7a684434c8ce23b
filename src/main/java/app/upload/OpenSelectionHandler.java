/*
 * When its action fires, asks the upload panel to show its directory chooser over the stage given
 * at construction.
 */
package app.upload;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.stage.Stage;

class OpenSelectionHandler implements EventHandler<ActionEvent>
{
    final UploadPanel owner;
    final Stage       stage;
    
    OpenSelectionHandler(UploadPanel owner, Stage stage)
    {
        this.owner = owner;
        this.stage = stage;
    }

    @Override
    public void handle(ActionEvent ev)
    {
        owner.chooseDirectory(stage);
    }
}
