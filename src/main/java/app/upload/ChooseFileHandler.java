/*
 * Action handler that, on each event, calls the owner panel's chooseFile with the stage given at
 * construction.
 */
package app.upload;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.stage.Stage;

/**
 * This action opens the owner's file chooser.
 */
class ChooseFileHandler implements EventHandler<ActionEvent>
{
    final UploadPanel owner;
    final Stage       stage;
    
    ChooseFileHandler(UploadPanel owner, Stage stage)
    {
        this.owner = owner;
        this.stage = stage;
    }

    @Override
    public void handle(ActionEvent ev)
    {
        // The event itself is not looked at.
        owner.chooseFile(stage);
    }
}
