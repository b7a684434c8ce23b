/*
 * Accumulates six totals for one transfer, starting from the constructor's values and growing only
 * through merge. Every access is synchronized on the instance, so threads may merge into one
 * shared result while others read it.
 */
package app.upload;

/**
 * Counts and byte totals of one transfer's completed, skipped and failed items; merge adds another's.
 */
public class TransferResult {

    private long completedCount;
    private long completedBytes;
    private long skippedCount;
    private long skippedBytes;
    private long failedCount;
    private long failedBytes;

    public TransferResult(long completedCount, long completedBytes, long skippedCount, long skippedBytes,
            long failedCount, long failedBytes) {
        this.completedCount = completedCount;
        this.completedBytes = completedBytes;
        this.skippedCount = skippedCount;
        this.skippedBytes = skippedBytes;
        this.failedCount = failedCount;
        this.failedBytes = failedBytes;
    }

    /**
     * Adds each of other's totals to this one; for example, 3 completed plus 2 completed gives 5.
     * Other's values are read through its own synchronized getters one at a time, so no two locks
     * are held together.
     */
    public synchronized void merge(TransferResult other) {
        completedCount += other.completedCount();
        completedBytes += other.completedBytes();
        skippedCount += other.skippedCount();
        skippedBytes += other.skippedBytes();
        failedCount += other.failedCount();
        failedBytes += other.failedBytes();
    }

    public synchronized long completedCount() {
        return completedCount;
    }

    public synchronized long completedBytes() {
        return completedBytes;
    }

    public synchronized long skippedCount() {
        return skippedCount;
    }

    public synchronized long skippedBytes() {
        return skippedBytes;
    }

    public synchronized long failedCount() {
        return failedCount;
    }

    public synchronized long failedBytes() {
        return failedBytes;
    }
}
