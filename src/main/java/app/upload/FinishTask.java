/*
 * Updates the view's status and ends its scan. If a scanner exists and still reports running, the
 * status is also refreshed, unless the restart flag is set.
 */
package app.upload;

class FinishTask implements Runnable
{
    final boolean restart;
    final UploadTaskView owner;
    
    FinishTask(UploadTaskView owner, boolean restart)
    {
        this.owner = owner;
        this.restart = restart;
    }

    @Override
    public void run()
    {
        owner.updateStatus();
        owner.endScan();
        if (owner.scanner!=null && owner.scanner.isRunning()) {
            if (!restart) {
                owner.refreshStatus();
            }                
        }
    }
}
