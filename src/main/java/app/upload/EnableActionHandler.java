/*
 * Action handler that calls onBusy(true) on the folder of the BrowserController's current tree
 * item, then fires the state listeners so they see the change.
 */
package app.upload;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

class EnableActionHandler implements EventHandler<ActionEvent> {

    final BrowserController owner;

    EnableActionHandler(BrowserController owner) {
        this.owner = owner;
    }

    public void onAction(ActionEvent evt) {
        EntryValue v = owner.currentItem.getValue();
        v.getFolder().onBusy(true);
        owner.state.fireListeners();
    }

    @Override
    public void handle(ActionEvent evt) {
        onAction(evt);
    }
}
