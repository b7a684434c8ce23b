/*
 * Mouse handler that sets BrowserController.currentPage to its lastPage value, then calls
 * applyPage to show that page.
 */
package app.upload;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

class RestoreCountHandler implements EventHandler<MouseEvent> {

    final BrowserController owner;

    RestoreCountHandler(BrowserController owner) {
        this.owner = owner;
    }

    public void onClick(MouseEvent event) {
        owner.currentPage = owner.lastPage;
        owner.applyPage();
    }

    @Override
    public void handle(MouseEvent event) {
        onClick(event);
    }
}
