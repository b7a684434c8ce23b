/*
 * Read-only snapshot of one transferred file: start and end times, path, total and transferred
 * bytes, an optional completion time, a completed flag and an integer status, all fixed by the
 * constructor.
 */
package app.upload;

import java.io.File;

public class TransferRecord {
    private long startTime;
    private long endTime;
    private long totalBytes;
    private String filePath;
    /**
     * Boxed so a null can stand for no completion time; getCompletedTime returns it unchanged.
     */
    private Long completedTime;
    private boolean completed;
    private long transferredBytes;
    private int status;

    public TransferRecord(long startTime, long endTime, String filePath, long totalBytes,
        Long completedTime, boolean completed, long transferredBytes, int status) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.filePath = filePath;
        this.totalBytes = totalBytes;
        this.completedTime = completedTime;
        this.completed = completed;
        this.transferredBytes = transferredBytes;
        this.status = status;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public long getTotalBytes() {
        return this.totalBytes;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public Long getCompletedTime() {
        return this.completedTime;
    }

    public long getTransferredBytes() {
        return this.transferredBytes;
    }

    public int getStatus() {
        return this.status;
    }

    /**
     * Size on disk so far: the temporary download file if it exists, else the final path, both in
     * the journal's target directory. File.length gives 0 when neither exists.
     */
    public long getCurrentFileSize(DownloadJournal journal) {
        String tempFilePath = journal.resolvePath(DownloadJournal.toDownloadFileName(this.filePath));
        File tempFile = new File(tempFilePath);
        // The temporary name wins: if a partial download file exists, its length is returned even
        // when a file at the final path also exists.
        return tempFile.exists() ? tempFile.length() : (new File(journal.resolvePath(this.filePath))).length();
    }
}
