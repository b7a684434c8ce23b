package app.upload;

/**
 * Told the timings (nanoseconds) of a file copy: source open, destination open, sync.
 */
public interface ProgressListener2 {

    void sourceOpened(long nanos);

    void destinationOpened(long nanos);

    void synced(long bytes, long nanos);
}
