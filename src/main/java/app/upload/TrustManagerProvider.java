package app.upload;

import javax.net.ssl.X509TrustManager;

/**
 * Abstraction for providing a trust manager
 *
 */
public interface TrustManagerProvider {
    /**
     * Returns the current X509 trust manager.
     */
    X509TrustManager getTrustManager();
}
