/*
 * Passes each window event from the dialog's stage to the dialog's fireClose, which completes its
 * registered listeners.
 */
package app.upload;

import javafx.event.EventHandler;
import javafx.stage.WindowEvent;

class DialogCloseHandler implements EventHandler<WindowEvent>
{
    final UploadSelectionDialog owner;

    DialogCloseHandler(UploadSelectionDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void handle(WindowEvent ev)
    {
        owner.fireClose();
    }
}
