package app.upload;

class ToggleTransferTask implements Runnable
{
    final UploadTaskView owner;
    
    ToggleTransferTask(UploadTaskView owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        // When there are failures, the error panel shows them. Otherwise it is cleared.
        if (owner.hasFailures()) {
            owner.showError();
        } else {
            owner.errorPanel.clear();
        }
    }
}
