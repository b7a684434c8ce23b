/*
 * Holds the fixed totals of one source scan, which are set once through the constructor and read
 * back through four accessors: entries, bytes, directories and files. There are no setters, so
 * newer counts need a new instance.
 */
package app.upload;

/**
 * The counts of a source scan: entries (directories, files and links), bytes, directories, files (links included) and failures.
 */
public class ScanResult2
{
    private final long totalCount;
    private final long totalBytes;
    private final long directoryCount;
    private final long fileCount;
    private final long failedCount;
    private final Object current;
    private final Object lastError;

    /**
     * The arguments follow the field order, and nothing is checked, so any values, negative ones
     * included, are stored as given.
     */
    public ScanResult2(long totalCount, long totalBytes, long directoryCount, long fileCount, long failedCount,
        Object current, Object lastError)
    {
        this.totalCount = totalCount;
        this.totalBytes = totalBytes;
        this.directoryCount = directoryCount;
        this.fileCount = fileCount;
        this.failedCount = failedCount;
        this.current = current;
        this.lastError = lastError;
    }

    public long totalCount() { return totalCount; }

    public long totalBytes() { return totalBytes; }

    public long directoryCount() { return directoryCount; }

    public long fileCount() { return fileCount; }
}
