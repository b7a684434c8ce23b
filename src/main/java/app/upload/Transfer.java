/*
 * Tracks one scan task over the range from startByte to endByte and caches its latest status for
 * other threads. startAsync and resumeAsync hand the work to the dispatcher, which creates or
 * restores a ScanEvent and attaches a TransferListener or ResumeListener. Those listeners call
 * back into the synchronized update methods, and each status change calls the notifyChanged hook
 * that subclasses override. Completion or failure sets scanned and wakes any thread blocked in
 * awaitStatus.
 */
package app.upload;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class Transfer
{
    private long                 startByte;
    private long                 endByte;
    /**
     * Shared by every task started or resumed here; cancel and resetTracker stop it, and isDone
     * reads it.
     */
    private ProgressTracker      tracker = new ProgressTracker();
    private ScanResult2          status;
    /**
     * Per-step deltas that recordStep appends; nothing here trims or clears them.
     */
    private LinkedList           history = new java.util.LinkedList();
    private ScanEvent            task;
    /**
     * Set when a task completes or fails and never reset, so any later awaitStatus returns at
     * once.
     */
    private boolean              scanned = false;

    /**
     * Counts at the previous step. They start at zero, so the first step records the full totals.
     */
    private long                 lastTotal = 0;
    private long                 lastDirs = 0;
    private long                 lastFiles = 0;

    public Transfer(long startByte, long endByte)
    {
        this.startByte = startByte;
        this.endByte = endByte;
    }

    /**
     * True whenever a task is held, including after completion, until clearTask drops it.
     */
    public synchronized boolean isRunning()
    {
        if (task == null) {
            return false;
        } else {
            return true;
        }
    }

    // Blocks until the scan has ended, then returns the latest status.
    public synchronized ScanResult2 awaitStatus()
    {
        // The loop handles spurious wakeups. Interrupts are ignored, so this returns only once
        // onTaskDone has notified.
        while (!scanned) {
            try {
                wait();
            } catch(Throwable t)
            {
                
            }
        }
        return status;
    }
    
    public long getStartByte()
    {
        return startByte;
    }

    public long getEndByte()
    {
        return endByte;
    }

    /**
     * Needs a task: with none held this throws NullPointerException, unlike getTimeRemaining and
     * getErrors, which return Long.MAX_VALUE and null.
     */
    public int getPhase()
    {
        return task.getPhase();
    }

    public long getTimeRemaining()
    {
        if (task == null)
            return Long.MAX_VALUE;
        return task.getTimeRemaining();
    }

    public List getErrors()
    {
        if (task == null)
            return null;
        return task.getErrors();
    }

    public synchronized ScanResult2 getStatus()
    {
        return status;
    }

    /**
     * Returns the live list rather than a copy, so readers see steps that recordStep adds later.
     */
    public synchronized LinkedList getHistory()
    {
        return history;
    }

    /**
     * Needs a task, as openIndex does; only loadFrom returns null when none is held.
     */
    public EntryStream openOutput() throws IOException
    {
        return task.openOutput();
    }

    public EntryStream loadFrom(long startByte) throws IOException
    {
        if (task == null) {
            return null;
        }
        return task.loadFrom(startByte);
    }
    
    public TransferEntry openIndex(long offset) throws IOException
    {
        return task.openIndex(offset);
    }

    public void startAsync(List sources, boolean noCreateNS, List rules)
    {
        Dispatcher.execute(new StartTransfer(this, sources, noCreateNS, rules));
    }

    void startSync(List sources, boolean noCreateNS, List rules)
    {
        try {
            // The task is assigned only if start returns normally; a failure instead clears the
            // task and releases awaitStatus.
            task = ScanEvent.start(startByte, endByte, sources, tracker, noCreateNS, new TransferListener(this), rules);
        } catch (Throwable t) {
            onTaskFailed();
        }
    }

    private synchronized void onTaskFailed()
    {
        // Clearing comes first, so awaitStatus, once woken, returns the placeholder status with
        // every count at -1.
        clearTask();
        scanned = true;
        notifyAll();
    }

    public void resumeAsync(int priorEntries, List sources, boolean noCreateNS, List rules, boolean count)
    {
        Dispatcher.execute(new ResumeTransferTask(this, priorEntries, sources, noCreateNS, rules, count));
    }

    protected void onTaskCreated(ScanEvent task)
    {
        
    }
    
    /**
     * Restores the task from the prior entries and creates a fresh one if restore yields null. It
     * then resets the task, marks it resuming and resumes it with a ResumeListener.
     */
    void resume(int priorEntries, List sources, boolean noCreateNS, List rules, boolean count)
    {
        try {
            this.restoreTask(priorEntries);
            if (task == null) {
                task = ScanEvent.create(startByte, endByte, priorEntries);
            }
            task.reset();
            task.setResuming(true);
            task.resume(startByte, endByte, sources, tracker, noCreateNS, new ResumeListener(this), rules);
        } catch (Throwable t) {
            onTaskFailed();
        }
    }

    public void restoreTask(int priorEntries)
    {
        task = ScanEvent.restore(startByte, endByte, priorEntries);
    }

    public boolean isDone()
    {
        return tracker.isStopped();
    }

    public void resetTracker()
    {
        tracker.stop();
    }

    synchronized void clearTask()
    {
        status = new ScanResult2(-1, -1, -1, -1, -1, null, null);
        task = null;
        notifyChanged();
    }

    synchronized void onTaskUpdate(ScanEvent task)
    {
        status = task.getStatus();
        notifyChanged();
    }

    synchronized void onTaskDone(ScanEvent task)
    {
        status = task.getStatus();
        // Keeps the completed task, so isRunning stays true and getErrors and getTimeRemaining
        // still answer from it.
        this.task = task;
        scanned = true;
        notifyChanged();
        notifyAll();
    }

    // Records the change in counts since the previous step.
    synchronized void recordStep(ScanEvent task, String lastStep)
    {
        status = task.getStatus();
        // Example: the previous step was at 1000 bytes, 3 dirs and 10 files, and the status is now
        // 1500, 4 and 12. The entry then stores dirs 1, bytes 500 and files 2, in that argument
        // order.
        long cd = status.totalBytes() - lastTotal;
        long dd = status.directoryCount() - lastDirs;
        long fd = status.fileCount() - lastFiles;
        history.add(new ScanResult(lastStep, dd, cd, fd));
        lastTotal = status.totalBytes();
        lastDirs = status.directoryCount();
        lastFiles = status.fileCount();
    }

    /**
     * Every caller holds this transfer's lock, so overrides run under it.
     */
    protected void notifyChanged()
    {

    }

    /**
     * Stops the tracker first, even when no task is held, then cancels the task if one exists.
     */
    public void cancel()
    {
        tracker.stop();
        if (task != null) {
            task.cancel();
        }
    }
}
