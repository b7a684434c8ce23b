/*
 * Mouse-press handler that moves the owning TaskTabs to its Tasks tab through showTasks, which
 * also runs the onTasksSelected hook.
 */
package app.upload;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

class ActiveTabHandler implements EventHandler {

    final TaskTabs tabs;

    ActiveTabHandler(TaskTabs tabs) {
        this.tabs = tabs;
    }

    public void onPressed(MouseEvent mouseEvent) {
         tabs.showTasks();
    }

    public void handle(Event event) {
        // The raw Event is cast, so this handler must only be registered for mouse events.
        onPressed((MouseEvent) event);
    }
}
