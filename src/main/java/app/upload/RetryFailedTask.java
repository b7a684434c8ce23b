/*
 * Shows the suspend button's third item with a retry tooltip, leaving its active state unchanged.
 */
package app.upload;

class RetryFailedTask implements Runnable
{
    final UploadTaskView owner;

    RetryFailedTask(UploadTaskView owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        owner.suspendButton.showItem(2);
        owner.suspendButton.setTooltip("Retry failed uploads");
    }
}
