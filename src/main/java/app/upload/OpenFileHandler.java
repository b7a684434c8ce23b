/*
 * Opens the stored file in the background on a double click with the primary mouse button. Single
 * clicks and other buttons do nothing, and the event is left unconsumed.
 */
package app.upload;

import arc.mf.data.mover.DataMoverApp;

import java.io.File;

import javafx.event.EventHandler;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

class OpenFileHandler implements EventHandler<MouseEvent>
{
    final File       file;
    final UploadTaskView owner;
    
    OpenFileHandler(UploadTaskView owner, File file)
    {
        this.owner = owner;
        this.file = file;
    }

    @Override
    public void handle(MouseEvent ev)
    {
        if (ev.getButton().equals(MouseButton.PRIMARY)) {
            if (ev.getClickCount() == 2) {
                DataMoverApp.openFileInBackground(file);
            }
        }
    }
}
