package app.upload;

/**
 * An empty implementation of Marker2. It adds no members of its own.
 */
public class NoOpListener implements Marker2 {
  
}
