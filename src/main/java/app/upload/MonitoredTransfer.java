package app.upload;

class MonitoredTransfer extends Transfer
{
    final UploadTaskView owner;

    MonitoredTransfer(UploadTaskView owner, long startByte, long endByte)
    {
        super(startByte, endByte);
        this.owner = owner;
    }

    @Override
    public void notifyChanged()
    {
        owner.refreshStatus();
    }

    @Override
    public void onTaskCreated(ScanEvent task)
    {
        // Skipped entirely when there is too much data. A changed status marks this transfer
        // pending, and once the job's upload has ended (the card saw onCancel) finishIfReady runs.
        ScanResult2 s2 = task.getStatus();
        if (!owner.tooMuchData)
        {
            if (owner.hasChanged(s2)) {
                owner.setPendingScanner(this);
            }
            if (owner.finished) {
                owner.finishIfReady();
            } 
        }
    }
}
