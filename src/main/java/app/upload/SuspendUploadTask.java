/*
 * Switches the suspend button to its first item, sets a suspend tooltip and activates the button.
 */
package app.upload;

class SuspendUploadTask implements Runnable
{
    final UploadTaskView owner;
    
    SuspendUploadTask(UploadTaskView owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        owner.suspendButton.showItem(0);
        owner.suspendButton.setTooltip("Suspend the upload");
        owner.suspendButton.activate();
    }
}
