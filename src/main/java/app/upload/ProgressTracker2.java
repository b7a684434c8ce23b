package app.upload;

/**
 * The progress listener of one file copy, handed to its source and destination streams.
 */
public class ProgressTracker2 {

    private final ProgressListener2 listener;

    public ProgressTracker2(ProgressListener2 listener) {
        this.listener = listener;
    }
}
