/*
 * Mouse handler that lowers BrowserController.currentPage by one, for example from 3 to 2, then
 * calls applyPage to show it.
 */
package app.upload;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

class DecrementHandler implements EventHandler<MouseEvent> {

    final BrowserController owner;

    DecrementHandler(BrowserController owner) {
        this.owner = owner;
    }

    public void onClick(MouseEvent event) {
        owner.currentPage--;
        owner.applyPage();
    }

    @Override
    public void handle(MouseEvent event) {
        onClick(event);
    }
}
