package app.upload;

/**
 * Tells a long copy or checksum whether it should stop; it is asked every checkInterval() bytes.
 */
public interface CancellationToken {

    boolean isCancelled();

    /** Bytes to process between two isCancelled() checks. */
    default long checkInterval() {
        return 64 * 1024;
    }
}
