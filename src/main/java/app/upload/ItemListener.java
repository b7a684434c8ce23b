package app.upload;

/**
 * Marks an object that listens to a dictionary (item filter).
 */
public interface ItemListener {
}
