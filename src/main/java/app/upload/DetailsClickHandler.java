/*
 * Click handler that shows the Throwable held by an ErrorDetailsPane in an ExceptionWindow; the
 * untyped handle method casts to MouseEvent and forwards.
 */
package app.upload;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

class DetailsClickHandler implements EventHandler {
    final ErrorDetailsPane pane;

    DetailsClickHandler(ErrorDetailsPane pane) {
        this.pane = pane;
    }

    public void showDetails(MouseEvent event) {
        // The pane's error is read at click time, so a later setError or clear changes what is
        // shown.
        ExceptionWindow.showError(pane.error);
    }

    @Override
    public void handle(Event event) {
        this.showDetails((MouseEvent)event);
    }
}
