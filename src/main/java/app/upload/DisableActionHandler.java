/*
 * Action handler that calls onBusy(false) on the folder of the BrowserController's current tree
 * item, then fires the state listeners so they see the change.
 */
package app.upload;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

class DisableActionHandler implements EventHandler<ActionEvent> {

    final BrowserController owner;

    DisableActionHandler(BrowserController owner) {
        this.owner = owner;
    }

    public void onAction(ActionEvent evt) {
        EntryValue v = owner.currentItem.getValue();
        v.getFolder().onBusy(false);
        owner.state.fireListeners();
    }

    @Override
    public void handle(ActionEvent evt) {
        onAction(evt);
    }
}
