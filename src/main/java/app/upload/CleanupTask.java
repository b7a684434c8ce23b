package app.upload;

class CleanupTask implements Runnable
{
    final UploadTaskView owner;
    
    CleanupTask(UploadTaskView owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        // Refreshes the view, refreshes the shared indicator, and then checks for updates.
        owner.refresh();
        TaskListPane.getIndicator().updateDisable();
        UpdateStatusBar.checkForUpdates();
    }
}
