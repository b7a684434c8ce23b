package app.upload;

/**
 * Where trust managers come from (DefaultTrustManagerProvider holds one and calls nothing on it yet).
 */
public interface TrustManagerSource {
}
