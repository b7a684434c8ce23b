/*
 * Any mouse event it receives aborts the owning upload view, whatever the button or click count.
 */
package app.upload;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

class RefreshClickHandler implements EventHandler<MouseEvent> {

    final UploadTaskView owner;

    RefreshClickHandler(UploadTaskView owner)
    {
        this.owner = owner;
    }

    @Override
    public void handle(MouseEvent ev)
    {
        owner.abort();
    }
}
