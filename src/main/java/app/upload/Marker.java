package app.upload;

/**
 * Marker is an empty interface that is used to indicate that an object has a quality.
 */
public interface Marker {
}
