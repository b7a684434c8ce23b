package app.upload;

/**
 * A source of wall-clock time in milliseconds since the epoch; Clock reads it.
 */
public interface TimeSource {

    long now();
}
