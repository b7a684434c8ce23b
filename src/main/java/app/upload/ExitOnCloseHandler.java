/*
 * Ends the application when its window closes. Platform.exit stops JavaFX, then System.exit(0)
 * ends the JVM even if non-daemon threads are still running.
 */
package app.upload;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.stage.WindowEvent;

class ExitOnCloseHandler implements EventHandler {

    final SingleInstanceWindow owner;

    ExitOnCloseHandler( final SingleInstanceWindow _owner) {
        owner = _owner;
    }

public void handleClose(WindowEvent evt) {
        Platform.exit();
        System.exit(0);
    }

@Override
public void handle(Event event) {
        handleClose((WindowEvent) event);
    }

}
