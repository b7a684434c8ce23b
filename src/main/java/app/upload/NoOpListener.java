package app.upload;

/**
 * An empty implementation of Marker. It adds no members of its own.
 */
public class NoOpListener implements Marker {
  
}
