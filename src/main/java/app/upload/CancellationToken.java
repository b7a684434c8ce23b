package app.upload;

/**
 * Tells a long copy or checksum whether it should stop; it is asked every interval() bytes.
 */
public interface CancellationToken {

    boolean isCancelled();

    /** Bytes to process between two isCancelled() checks. */
    default long interval() {
        return 64 * 1024;
    }

    default long checkInterval() {
        return interval();
    }
}
