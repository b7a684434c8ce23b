/*
 * Only hides the owning view's suspend button and leaves its active state as it is.
 */
package app.upload;

class HidePanelTask implements Runnable
{
    final UploadTaskView owner;
    
    HidePanelTask(UploadTaskView owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        owner.suspendButton.setVisible(false);
    }
}
