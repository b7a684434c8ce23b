/*
 * Tallies per-file upload outcomes for one job, logs them, and serves as the job's TransferReport;
 * CSV output and history flushing are delegated to the job. Listener callbacks add to the counters
 * under the object's monitor. onCancel is the terminal event that calls markDone, and getTotals
 * waits on the same monitor until done is true.
 */
package app.upload;

import arc.mf.data.mover.transfer.operation.UploadCompletionStatus;

import java.io.IOException;
import java.io.PrintStream;

/**
 * Upload counterpart of DownloadReporter. For a watching transfer, markDone never sets done.
 */
public class UploadReporter implements TransferReport, UploadListener {

    private UploadJob transfer;
    private TransferOptions settings;
    /**
     * Set only by markDone; getTotals waits while it is false.
     */
    private boolean done;
    private long completedCount;
    private long completedBytes;
    private long failedCount;
    private long failedBytes;
    private long skippedCount;
    private long skippedBytes;


    public UploadReporter(UploadJob transfer, TransferOptions settings) {
        this.transfer = transfer;
        this.settings = settings;
    }

    private boolean isVerbose() {
        return settings.verbose;
    }

    @Override
    public void onJobStarted(Version aVersion) {
        TransferLog.logTransfer(transfer, "deferred until later: " + aVersion);
    }

    @Override
    public void onPaused() {
    }

    @Override
    public void onStopped() {
    }

    @Override
    public void onIdle() {
    }

    @Override
    public void onActivated() {
    }

    @Override
    public void onRestarting() {
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onStart(UploadJob aTransfer) {
    }

    @Override
    public void onErrorMessage(UploadJob aTransfer, String aMessage, Throwable t) {
        // A null throwable means a plain message, which is logged without error details.
        if (t == null) {
            TransferLog.logTransfer(aTransfer, aMessage);
        } else {
            TransferLog.logTransferError(aTransfer, aMessage, t, isVerbose());
        }
    }

    @Override
    public void onError(UploadJob aTransfer, Throwable t) {
        // Every onError is reported as a connection failure, and the verbose flag is passed on to
        // the log call.
        TransferLog.logTransferError(aTransfer, "failed to connect to server", t, isVerbose());
    }

    @Override
    public void onProgress(UploadJob aTransfer, long anIndex, String aPath, long aLength) {
        if (isVerbose()) {
            TransferLog.logTransfer(aTransfer, "begin: " + aPath + " [" + SizeFormat.formatBytes(aLength) + "]");
        }
    }

    @Override
    public void onEntry(UploadJob aTransfer, long anIndex, String aPath) {
    }

    @Override
    public void onChecksum(UploadJob aTransfer, long anIndex, long aLength) {
    }

    /**
     * Synchronized so that concurrent callbacks do not lose increments and getTotals reads a
     * consistent count and byte pair.
     */
    private synchronized void recordFailure(long aLength) {
        this.failedCount++;
        this.failedBytes += aLength;
    }

    @Override
    public void onFailure(UploadJob aTransfer, long anIndex, String aPath, long aLength, Throwable t) {
        recordFailure(aLength);
        TransferLog.logTransferError(aTransfer, "failed: " + aPath + " [" + SizeFormat.formatBytes(aLength) + "]", t,
                isVerbose());
    }

    /**
     * Uses the same locking as recordFailure. For example, completions of 100 and 250 bytes leave
     * a count of 2 and 350 bytes.
     */
    private synchronized void recordCompletion(long aLength) {
        this.completedCount++;
        this.completedBytes += aLength;
    }

    @Override
    public void onComplete(UploadJob aTransfer, long anIndex, String aPath, long aLength, UploadCompletionStatus aStatus) {
        recordCompletion(aLength);
        if (isVerbose()) {
            TransferLog.logTransfer(aTransfer, "completed: " + aPath + " [status=" + aStatus.name() + "]");
        }
    }

    @Override
    public void onCancel(UploadJob aTransfer) {
        if (isVerbose()) {
            TransferLog.logTransfer(aTransfer,
                    "completed: " + this.completedCount + " [" + SizeFormat.formatBytes(this.completedBytes) + "]"
                            + ", skipped: " + this.skippedCount + " [" + SizeFormat.formatBytes(this.skippedBytes) + "]"
                            + ", failed: " + this.failedCount + " [" + SizeFormat.formatBytes(this.failedBytes) + "]");
        }
        // Marks the job done after the summary; this is the only caller of markDone.
        markDone();
    }

    @Override
    public void onCancelError(UploadJob aTransfer, String aMessage, Throwable t) {
        TransferLog.logTransferError(aTransfer, aMessage, t, isVerbose());
    }

    @Override
    public synchronized TransferResult getTotals() {
        // Loops because wait can return spuriously, or on a notifyAll that left done false.
        // Exceptions from wait, interrupts included, are swallowed and the wait resumes.
        while (!done) {
            try {
                wait();
            } catch (Throwable e) {
            }
        }
        return new TransferResult(completedCount, completedBytes, skippedCount, skippedBytes, failedCount, failedBytes);
    }

    /**
     * Threads woken while the transfer is watching see done still false and go back to waiting.
     */
    private synchronized void markDone() {
        this.done = !transfer.isWatching();
        // Uses notifyAll rather than notify, because several threads may be waiting in getTotals.
        notifyAll();
    }

    @Override
    public boolean writeCsv(PrintStream os) throws IOException {
        // Delegates CSV output to the job; the boolean it returns is what exportCsv counts.
        return transfer.printState(os);
    }

    @Override
    public void flushHistory() throws IOException {
        TransferHistory history = transfer.getSpec();
        // An unfinished history is kept; only a finished one is deleted.
        if (history.isFinished()) {
            history.delete();
        }
    }
}
