package app.upload;

/**
 * Told how many bytes each copied chunk held.
 */
public interface ByteCountListener {

    void onBytes(int count);
}
