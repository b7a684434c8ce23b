/*
 * Counts the bytes written for one chunk. It also acts as call options whose abort flag follows
 * the owning task's stopped state. Each transferred call notifies the task that the chunk started,
 * adds the size to the running totals, and reports progress once at least 1 MiB has built up since
 * the last report.
 */
package app.upload;

import arc.exception.AbortedException;

import java.io.IOException;

public class TransferProgress implements CallOptions {

    private AssetDownloadTask transfer;
    private long offset;
    private String location;
    private long totalBytes;
    private long bytesTransferred;
    private long bytesSinceReport;
    private StreamMonitor monitor;

    public TransferProgress(AssetDownloadTask transfer, long offset, String location, long totalBytes, long bytesTransferred, StreamMonitor monitor) {
        this.transfer = transfer;
        this.offset = offset;
        this.location = location;
        this.totalBytes = totalBytes;
        this.bytesTransferred = bytesTransferred;
        this.monitor = monitor;
    }

    @Override
    public boolean isAborted() {
        return transfer.isStopped();
    }

    private synchronized void checkAborted() {
        if (isAborted()) {
            throw new AbortedException();
        }
    }

    @Override
    public void begin(int arg0, long arg1) {
    }

    @Override
    public void end(int arg0) {
    }

    public long getBytesTransferred() {
        return bytesTransferred;
    }

    @Override
    public void transferred(long size) throws IOException {
        // This is sent on every call, not only the first, each time with this call's size.
        transfer.notifyEntryStarted(offset, location, size);
        this.bytesTransferred += size;
        this.bytesSinceReport += size;
        // For example, calls of 600 KiB and then 500 KiB reach 1100 KiB on the second call. That
        // triggers a report and resets the counter to zero, so the 76 KiB past 1 MiB is not
        // carried forward.
        if (this.bytesSinceReport >= (1024 * 1024)) {
            transfer.recordProgress(totalBytes, bytesTransferred, monitor == null ? 0 : monitor.getState());
            bytesSinceReport = 0;
        }
        // The check follows the counting, so bytes already written are included in the totals
        // before AbortedException unwinds the copy.
        checkAborted();
    }

}
