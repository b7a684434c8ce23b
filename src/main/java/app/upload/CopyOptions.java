package app.upload;

/**
 * Buffering options of a stream copy (see arc.streams.StreamCopy).
 */
public class CopyOptions {

    /** When false, the copy is single-buffered whatever the threshold. */
    public boolean thresholdEnabled = true;
    /** Size over which the copy is double-buffered; -1 uses the global threshold. */
    public long threshold = -1;
    public long minBufferSize = 512;
    public long maxBufferSize = Long.MAX_VALUE;

    public boolean hasThreshold() {
        return threshold != -1;
    }
}
