/*
 * Relays callbacks from a resumed scan task to its transfer. Start and progress store the latest
 * status, steps are recorded as history, and clear drops the task. Completion stores the final
 * status and wakes awaitStatus before calling the transfer's onTaskCreated hook. Pauses are
 * ignored, and error and retry callbacks return false without touching the transfer.
 */
package app.upload;

import java.io.IOException;

class ResumeListener implements TaskListener2
{
    final Transfer owner;

    ResumeListener(Transfer owner)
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
        // Runs after onTaskDone, so the hook sees the completed status; MonitoredTransfer uses it
        // to mark its view's pending scanner.
        owner.onTaskCreated(task);
    }

    @Override
    public void onTaskStep(ScanEvent task, String lastStep)
    {
        owner.recordStep(task, lastStep);
    }

}
