package app.upload;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.stage.Stage;

/**
 * This action opens the owner's file chooser. It cancels nothing.
 */
class CancelHandler2 implements EventHandler<ActionEvent>
{
    final UploadPanel owner;
    final Stage       stage;
    
    CancelHandler2(UploadPanel owner, Stage stage)
    {
        this.owner = owner;
        this.stage = stage;
    }

    @Override
    public void handle(ActionEvent ev)
    {
        owner.chooseFile(stage);
    }
}
