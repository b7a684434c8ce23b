/*
 * Supplies a trust manager chosen once, in the constructor. When TrustCapability.isSupported() is
 * true it takes the trust store's own manager; otherwise it wraps the store in a
 * TrustStoreTrustManager. getTrustManager then returns that same instance on every call.
 */
package app.upload;

import javax.net.ssl.X509TrustManager;

public class DefaultTrustManagerProvider implements TrustManagerProvider {

    private final TrustManagerSource trustManagerSource = new DefaultTrustManagerSource();

    private final KeyStoreProvider trustStore;

    /* The current trust manager */
    private X509TrustManager trustManager;

    public DefaultTrustManagerProvider(KeyStoreProvider trustStore) {
        this.trustStore = trustStore;
        if (TrustCapability.isSupported()) {
            this.trustManager = trustStore.getTrustManager();
        } else {
            trustManager = new TrustStoreTrustManager(this.trustStore);
        }
    }

    @Override
    public X509TrustManager getTrustManager() {
        return trustManager;
    }

}
