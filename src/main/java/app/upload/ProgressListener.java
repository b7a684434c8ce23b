package app.upload;

/**
 * Update how much progress has been made.
 */
public interface ProgressListener {

    /**
     * numSent is an int, so it cannot exceed Integer.MAX_VALUE even though length is a long.
     */
    public void reportProgress(int numSent, long length);
}
