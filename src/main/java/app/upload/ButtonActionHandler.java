/*
 * Turns the index chosen on a switchable pane into an action on the owning upload view, always
 * deactivating the suspend button first. Index 0 cancels the view's job on the dispatcher. Index 1
 * verifies, resets or dispatches the start task, depending on watching and scan state. Index 2
 * clears the finished flag before dispatching a choice between verifying and resetting.
 */
package app.upload;

import javafx.scene.Node;

class ButtonActionHandler extends SwitchablePane
{
    final UploadTaskView owner;
    
    ButtonActionHandler(UploadTaskView owner, int index, Node... children)
    {
        super(index, children);
        this.owner = owner;
    }

    @Override
    public void onIndexChanged(int index)
    {
        switch(index) {
        case 0:
            owner.suspendButton.deactivate();
            Dispatcher.execute(new ClearTask(this));
            break;
        case 1:
            owner.suspendButton.deactivate();
            // These checks run in order. A watching view that is not scanning verifies even when
            // it is finished, so the reset branch below is reached only while a scan is running.
            if (owner.isWatching() && !owner.scanning) {
                owner.verify();
                break;
            }
            if (owner.isWatching() && owner.finished) {
                owner.resetUpload();
                break;
            }
            Dispatcher.execute(new StartUploadTask(this));
            break;
        case 2:
            owner.suspendButton.deactivate();
            owner.finished = false;
            Dispatcher.execute(new ShowOrStartTask(this));
            break;
        default:
            break;
        }
    }
}
