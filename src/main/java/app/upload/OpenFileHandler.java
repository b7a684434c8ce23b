package app.upload;

import java.awt.Desktop;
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
        // Only a primary-button double click opens the file. Failures to open are ignored.
        if (ev.getButton().equals(MouseButton.PRIMARY)) {
            if (ev.getClickCount() == 2) {
                try {
                    Desktop.getDesktop().browse(file.toURI());
                } catch(Throwable e) {
                    
                }
            }
        }
    }
}
