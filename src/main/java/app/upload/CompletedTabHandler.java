/*
 * Mouse-press handler that moves the owning TaskTabs to its Completed tab through showCompleted,
 * which also runs the onCompletedSelected hook.
 */
package app.upload;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

class CompletedTabHandler implements EventHandler {

    final TaskTabs tabs;

    CompletedTabHandler(TaskTabs tabs) {
        this.tabs = tabs;
    }

    public void onPressed(MouseEvent mouseEvent) {
         tabs.showCompleted();
    }

    public void handle(Event event) {
        onPressed((MouseEvent) event);
    }
}
