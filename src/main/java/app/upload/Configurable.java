package app.upload;

/**
 * Marks an object that a dictionary validator configures; it listens like an ItemListener.
 */
public interface Configurable extends ItemListener {
}
