/*
 * Handles a drop on the upload panel. When the dragboard carries files, the first file's path goes
 * into the path field and is then added for the stage given at construction. Any other dropped
 * files are ignored, and the event is consumed whether or not files were present.
 */
package app.upload;

import java.io.File;
import java.util.List;

import javafx.event.EventHandler;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.stage.Stage;

class DropFileHandler implements EventHandler<DragEvent>
{
    final UploadPanel owner;
    final Stage       stage;
    
    DropFileHandler(UploadPanel owner, Stage stage)
    {
        this.owner = owner;
        this.stage = stage;
    }

    @Override
    public void handle(DragEvent ev)
    {
        Dragboard b = ev.getDragboard();
        if (b.hasFiles()) {
            List<File> files = b.getFiles();
            owner.pathField.setText(files.get(0).toString());
            owner.addPath(stage, owner.pathField.textProperty().getValue());
        }
        ev.consume();
    }
}
