package app.upload;

/**
 * ResourceProtocol is a marker interface for resource protocols, which are
 * registered by their protocol name.
 */
public interface ResourceProtocol {
}
