package app.upload;

import javafx.event.EventHandler;
import javafx.scene.input.DragEvent;
import javafx.scene.input.TransferMode;

/**
 * Drag-over handler for the path field: accepts a copy when files are dragged, so the drop reaches DropFileHandler.
 */
class DragOverHandler implements EventHandler<DragEvent>
{
    final UploadPanel owner;
    
    DragOverHandler(UploadPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public void handle(DragEvent ev)
    {
        if (ev.getDragboard().hasFiles()) {
            ev.acceptTransferModes(TransferMode.COPY);
        }
        ev.consume();
    }
}
