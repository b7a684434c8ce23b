/*
 * Hides the owning view's suspend button, the same single step the panel-hiding task takes.
 */
package app.upload;

class HideProgressTask implements Runnable
{
    final UploadTaskView owner;
    
    HideProgressTask(UploadTaskView owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        owner.suspendButton.setVisible(false);
    }
}
