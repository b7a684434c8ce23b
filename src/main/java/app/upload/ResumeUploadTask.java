/*
 * Switches the suspend button to its second item, sets a resume tooltip and activates the button.
 */
package app.upload;

class ResumeUploadTask implements Runnable
{
    final UploadTaskView owner;
    
    ResumeUploadTask(UploadTaskView owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        owner.suspendButton.showItem(1);
        owner.suspendButton.setTooltip("Resume the upload");
        owner.suspendButton.activate();
    }
}
