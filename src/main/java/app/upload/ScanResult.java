package app.upload;

/**
 * The counts that the scan of one source path added: directories, bytes and files.
 */
public class ScanResult
{
    private final String path;
    private final long dirs;
    private final long totalSize;
    private final long files;

    public ScanResult(String path, long dirs, long totalSize, long files)
    {
        this.path = path;
        this.dirs = dirs;
        this.totalSize = totalSize;
        this.files = files;
    }

    public String getPath() { return path; }
    public long getDirectoryCount() { return dirs; }
    public long getFileCount() { return files; }
    public long getTotalSize() { return totalSize; }
}
