/*
 * Relays callbacks from a newly started scan task to its transfer. Start and progress store the
 * latest status, steps add history entries, clear drops the task, and completion stores the final
 * task and wakes awaitStatus. Pauses do nothing, and error and retry callbacks return false
 * without touching the transfer.
 */
package app.upload;

import java.io.IOException;

class TransferListener implements TaskListener2
{
    final Transfer owner;

    TransferListener(Transfer owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClear()
    {
        owner.clearTask();
    }

    @Override
    public void onTaskStarted(ScanEvent task, String label)
    {
        owner.onTaskUpdate(task);
    }

    @Override
    public void onTaskProgress(ScanEvent task, String label, long done, long total)
    {
        owner.onTaskUpdate(task);
    }

    @Override
    public void onTaskPaused(ScanEvent task, String label)
    {

    }

    @Override
    public boolean onTaskError(ScanEvent task, String label, IOException t)
    {
        return false;
    }

    @Override
    public boolean onTaskRetry(ScanEvent task, String label, IOException t)
    {
        return false;
    }

    @Override
    public void onTaskCompleted(ScanEvent task)
    {
        owner.onTaskDone(task);
    }

    @Override
    public void onTaskStep(ScanEvent task, String lastStep)
    {
        owner.recordStep(task, lastStep);
    }

}
