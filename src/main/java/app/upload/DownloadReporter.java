package app.upload;

import arc.mf.data.mover.transfer.operation.DownloadCompletionStatus;

import java.io.IOException;
import java.io.PrintStream;

/**
 * Tallies completed, skipped and failed downloads per file. getTotals hands the totals out only
 * after onCancel marks the transfer done.
 */
public class DownloadReporter implements TransferReport, DownloadListener {
    private AssetDownloadTask transfer;
    private TransferOptions settings;
    private boolean done;
    private volatile boolean failed;
    private long completedCount;
    private long completedBytes;
    private long failedCount;
    private long failedBytes;
    private long skippedCount;
    private long skippedBytes;

    public DownloadReporter(AssetDownloadTask transfer, TransferOptions settings) {
        this.transfer = transfer;
        this.settings = settings;
    }

    private boolean isVerbose() {
        return settings.verbose;
    }

    @Override
    public void onJobStarted(Version aVersion) {
    }

    @Override
    public void onPaused() {
    }

    /** A stop after an error ends the run: nothing resumes the transfer afterwards. */
    @Override
    public void onStopped() {
        if (failed)
            onCancel(transfer);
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
    public void onStart(AssetDownloadTask aTransfer) {
        if (isVerbose())
            TransferLog.logTransfer(aTransfer, "connected to server");
    }

    @Override
    public void onError(AssetDownloadTask aTransfer, String aMessage, Throwable t) {
        if (t == null)
            TransferLog.logTransfer(aTransfer, aMessage);
        else
            TransferLog.logTransferError(aTransfer, aMessage, t, isVerbose());
    }

    @Override
    public void onException(AssetDownloadTask aTransfer, Throwable t) {
        failed = true;
        TransferLog.logTransferError(aTransfer, "failed to connect to server", t, isVerbose());
    }

    @Override
    public void onProgress(AssetDownloadTask aTransfer, long aFileCount, long aTotalBytes) {
        if (isVerbose()) {
            TransferLog.logTransfer(aTransfer, "prepared " + aFileCount + " file(s), total size "
                    + SizeFormat.formatBytes(aTotalBytes) + " [" + aTotalBytes + " byte(s)]");
        }
    }

    @Override
    public void onChunk(AssetDownloadTask aTransfer, long anIndex, String aPath, long aLength) {
        if (isVerbose()) {
            TransferLog.logTransfer(aTransfer, "begin: " + aPath + " [" + SizeFormat.formatBytes(aLength) + "]");
        }
    }

    @Override
    public void onAttempt(AssetDownloadTask aTransfer, long anIndex, String aPath) {
    }

    @Override
    public void onRetry(AssetDownloadTask aTransfer, long anIndex, String aPath, long aLength) {
    }

    /**
     * The counters are updated under the same lock that getTotals reads them with.
     */
    private synchronized void recordSkip(long aLength) {
        this.skippedCount++;
        this.skippedBytes += aLength;
    }

    @Override
    public void onSkip(AssetDownloadTask aTransfer, long anIndex, String aPath, long aLength) {
        recordSkip(aLength);
        if (isVerbose()) {
            TransferLog.logTransfer(aTransfer, "skipped: " + aPath + " [" + SizeFormat.formatBytes(aLength) + "]");
        }
    }

    private synchronized void recordFailure(long aLength) {
        this.failedCount++;
        this.failedBytes += aLength;
    }

    /**
     * Every call counts as a failure, whatever isErrorMessage holds.
     */
    @Override
    public void onFinish(AssetDownloadTask aTransfer, long anIndex, String aPath, long aLength, boolean isErrorMessage, Throwable t) {
        recordFailure(aLength);
        TransferLog.logTransferError(aTransfer, "failed: " + aPath + " [" + SizeFormat.formatBytes(aLength) + "]", t,
                isVerbose());

    }

    private synchronized void recordCompletion(long aLength) {
        this.completedCount++;
        this.completedBytes += aLength;
    }

    @Override
    public void onComplete(AssetDownloadTask aTransfer, long anIndex, String aPath, long aLength, DownloadCompletionStatus aStatus) {
        recordCompletion(aLength);
        if (isVerbose()) {
            TransferLog.logTransfer(aTransfer, "completed: " + aPath + " [status=" + aStatus.name() + "]");
        }
    }

    /**
     * onCancel ends the transfer: the summary is logged first, then waiters in getTotals are
     * released.
     */
    @Override
    public void onCancel(AssetDownloadTask aTransfer) {
        if (isVerbose()) {
            TransferLog.logTransfer(aTransfer,
                    "completed: " + this.completedCount + " [" + SizeFormat.formatBytes(this.completedBytes) + "]"
                            + ", skipped: " + this.skippedCount + " [" + SizeFormat.formatBytes(this.skippedBytes) + "]"
                            + ", failed: " + this.failedCount + " [" + SizeFormat.formatBytes(this.failedBytes) + "]");
        }
        markDone();
    }

    @Override
    public void onWarning(AssetDownloadTask aTransfer, String aMessage, Throwable t) {
        failed = true;
        TransferLog.logTransferError(aTransfer, aMessage, t, isVerbose());
    }

    /**
     * Blocks until markDone runs. The loop guards against spurious wakeups, and interrupts are
     * swallowed, so waiting simply continues.
     */
    @Override
    public synchronized TransferResult getTotals() {
        while (!done) {
            try {
                wait();
            } catch (Throwable e) {
            }
        }
        return new TransferResult(completedCount, completedBytes, skippedCount, skippedBytes, failedCount, failedBytes);
    }

    /**
     * History is deleted only once the transfer is finished; otherwise it is kept.
     */
    @Override
    public void flushHistory() throws IOException {
        TransferHistory history = transfer.getSpec();
        if (history.isFinished()) {
            history.delete();
        }
    }

    /**
     * notifyAll wakes every thread blocked in getTotals.
     */
    private synchronized void markDone() {
        this.done = true;
        notifyAll();
    }

    @Override
    public boolean writeCsv(PrintStream os) throws IOException {
        return transfer.printStatus(os);
    }
}
