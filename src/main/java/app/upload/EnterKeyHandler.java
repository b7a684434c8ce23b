/*
 * Adds the path typed in the upload panel's path field when Enter is pressed, using the stage
 * given at construction. Other keys are left alone, and the event is not consumed.
 */
package app.upload;

import javafx.event.EventHandler;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;

class EnterKeyHandler implements EventHandler<KeyEvent>
{
    final UploadPanel owner;
    final Stage       stage;
    
    EnterKeyHandler(UploadPanel owner, Stage stage)
    {
        this.owner = owner;
        this.stage = stage;
    }

    @Override
    public void handle(KeyEvent ev)
    {
        if (ev.getCode().equals(KeyCode.ENTER)) {
            owner.addPath(stage, owner.pathField.textProperty().getValue());
        }
    }
}
