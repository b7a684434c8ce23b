/*
 * Verifies the owning view when it has a pending scanner, which MonitoredTransfer sets on a
 * changed status, and otherwise resets its upload.
 */
package app.upload;

class ShowOrStartTask implements Runnable
{
    final ButtonActionHandler owner;
    
    ShowOrStartTask(ButtonActionHandler owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        if (owner.owner.pendingScanner != null) {
            owner.owner.verify();
        } else {
            owner.owner.resetUpload();
        }
    }
}
