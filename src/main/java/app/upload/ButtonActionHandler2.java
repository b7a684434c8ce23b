/*
 * A switchable pane tied to a DownloadTaskView. Moving to index 0, 1 or 2 deactivates the owner's
 * control buttons and submits the matching option task to Dispatcher. Any other index does
 * nothing.
 */
package app.upload;

import javafx.scene.Node;

class ButtonActionHandler2 extends SwitchablePane {
    final DownloadTaskView owner;

    ButtonActionHandler2(DownloadTaskView o, int i, Node ... v) {
        super(i, v);
        owner = o;
    }

    @Override
    public void onIndexChanged(int i) {
        switch (i) {
        case 0:
            owner.controlButtons.deactivate();
            Dispatcher.submit(new FirstOptionTask(this));
            break;
        case 1:
            owner.controlButtons.deactivate();
            Dispatcher.submit(new SecondOptionTask(this));
            break;
        case 2:
            owner.controlButtons.deactivate();
            // Cleared before the submit, so the flag is already false by the time ThirdOptionTask
            // runs.
            owner.listingComplete = false;
            Dispatcher.submit(new ThirdOptionTask(this));
            break;
        }
    }
}
