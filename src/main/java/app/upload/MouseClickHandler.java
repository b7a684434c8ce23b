/*
 * Raw EventHandler that casts each event to MouseEvent and then calls the owner's abort. An event
 * of any other type throws ClassCastException at the cast.
 */
package app.upload;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

class MouseClickHandler implements EventHandler {
    final DownloadTaskView owner;
    
    MouseClickHandler(DownloadTaskView o) {
        owner = o;
    }
    
    public void handleMouse(MouseEvent event) {
        owner.abort();
    }
    
    @Override
    public void handle(Event e) {
        handleMouse((MouseEvent) e);
    }
}
