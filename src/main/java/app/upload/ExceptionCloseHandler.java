/*
 * On close of the exception window, clears the registered ExceptionWindow. The next window passed
 * to register then becomes the instance and returns true.
 */
package app.upload;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.stage.WindowEvent;

class ExceptionCloseHandler implements EventHandler {
    final ExceptionWindow owner;

    ExceptionCloseHandler(final ExceptionWindow _owner) {
        owner = _owner;
    }

    public void handleClose(WindowEvent evt) {
        ExceptionWindow.register((ExceptionWindow)null);
    }

    @Override
    public void handle(Event event) {
        handleClose((WindowEvent)  event);
    }

}
