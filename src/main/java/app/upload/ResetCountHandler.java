/*
 * Mouse handler that sets BrowserController.currentPage to 0 and then calls applyPage to show that
 * page.
 */
package app.upload;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

class ResetCountHandler implements EventHandler<MouseEvent> {

    final BrowserController owner;

    ResetCountHandler(BrowserController owner) {
        this.owner = owner;
    }

    public void onClick(MouseEvent event) {
        owner.currentPage = 0;
        owner.applyPage();
    }

    @Override
    public void handle(MouseEvent event) {
        onClick(event);
    }
}
