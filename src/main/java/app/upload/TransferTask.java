/*
 * A queued work item: nextJob yields jobs until it returns null, and lower getPriority values are
 * picked first.
 */
package app.upload;

import java.io.IOException;

public interface TransferTask {
    
    long getTotalBytes();
    boolean isDownload();
    void cancel();
    boolean isFinished();
    TransferJob nextJob() throws IOException;
    int getPriority();
}
