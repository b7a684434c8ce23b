/*
 * Shows the view's error when it has failures, and otherwise clears its error panel.
 */
package app.upload;

class TransferStartedTask implements Runnable
{
    final UploadTaskView owner;
    
    TransferStartedTask(UploadTaskView owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        if (owner.hasFailures()) {
            owner.showError();
        } else {
            owner.errorPanel.clear();
        }
    }
}
