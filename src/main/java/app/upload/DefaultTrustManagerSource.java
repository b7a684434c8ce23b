package app.upload;

/**
 * The trust managers of the platform's default TrustManagerFactory (nothing is called on it yet).
 */
public class DefaultTrustManagerSource implements TrustManagerSource {
}
