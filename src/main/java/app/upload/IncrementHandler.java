/*
 * Mouse handler that raises BrowserController.currentPage by one, for example from 2 to 3, then
 * calls applyPage to show it.
 */
package app.upload;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

class IncrementHandler implements EventHandler<MouseEvent> {

    final BrowserController owner;

    IncrementHandler(BrowserController owner) {
        this.owner = owner;
    }

    public void onClick(MouseEvent event) {
        owner.currentPage++;
        owner.applyPage();
    }

    @Override
    public void handle(MouseEvent event) {
        onClick(event);
    }

}
