/*
 * Refreshes the upload panel's summary from a transfer and resets its pending-scan state. When the
 * transfer still holds a task and skipStart is false, the panel also gets a scan update.
 */
package app.upload;

class TransferCompletion implements Runnable
{
    final boolean  skipStart;
    final Transfer transfer;
    final UploadPanel owner;

    TransferCompletion(UploadPanel owner, Transfer transfer, boolean skipStart)
    {
        this.owner = owner;
        this.transfer = transfer;
        this.skipStart = skipStart;
    }

    @Override
    public void run()
    {
        owner.updateSummary(transfer);
        owner.resetScanPending();
        if (transfer.isRunning()) {
            if (!skipStart) {
                owner.onScanUpdate(transfer);
            }
        }
    }
}
