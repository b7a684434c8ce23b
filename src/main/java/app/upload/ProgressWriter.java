/*
 * Transfer callback that counts written bytes and forwards each increment to the UploadJob. After
 * every 1 MiB it passes the running total and the reporter's state to applyLimit. Once the job
 * reports stopped, it ends the transfer with AbortedException.
 */
package app.upload;

import arc.exception.AbortedException;

import java.io.IOException;

public class ProgressWriter implements CallOptions {

    private UploadJob target;
    private long offset;
    private long limit;
    private long bytesWritten;
    /**
     * Bytes counted since the last applyLimit call.
     */
    private long unreported;
    private StreamMonitor reporter;

    public ProgressWriter(UploadJob target, long offset, long limit,
                          long bytesWritten, StreamMonitor reporter) {
        super();
        this.target = target;
        this.offset = offset;
        this.limit = limit;
        this.bytesWritten = bytesWritten;
        this.reporter = reporter;
    }

    /**
     * Throws AbortedException as soon as the job reports stopped.
     */
    private synchronized void throwIfAborted() {
        if (isAborted())
            throw new AbortedException();
    }

    @Override
    public boolean isAborted() {
        return target.isStopped();
    }

    /**
     * Stage and per-part progress are ignored; only transferred() reports.
     */
    @Override
    public void end(int j) {
    }

    @Override
    public void begin(int j, long totalProgress) {
    }

    public long getWritten() {
        return bytesWritten;
    }

    /**
     * Each value is added to bytesWritten, so it is treated as the bytes moved since the previous
     * call.
     */
    @Override
    public void transferred(long totalProgress) throws IOException {
        target.notifyTotals(offset, totalProgress);
        bytesWritten += totalProgress;
        unreported += totalProgress;
        // Calls of 600 KiB and 500 KiB reach 1100 KiB, at least 1,048,576 bytes, so applyLimit
        // runs and the counter resets to zero rather than keeping the remainder.
        if (unreported >= (1 * 1024 * 1024)) {
            target.applyLimit(limit, bytesWritten, reporter.getState());
            unreported = 0;
        }
        // Checked after the accounting, so bytes already moved are counted before the abort is
        // thrown.
        throwIfAborted();
    }
}
