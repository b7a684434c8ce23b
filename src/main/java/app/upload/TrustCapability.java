package app.upload;

import java.security.KeyStore;

import javax.net.ssl.TrustManagerFactory;

/**
 * Whether the platform's default trust manager can be built over a key store, so a store's own trust manager can be used.
 */
public class TrustCapability {

    private static Boolean supported;

    /**
     * True when the platform's default TrustManagerFactory can be set up over a key store (an empty one is tried).
     */
    public static synchronized boolean isSupported() {
        if (supported == null) {
            try {
                KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
                ks.load(null, null);
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).init(ks);
                supported = true;
            } catch (Exception e) {
                supported = false;
            }
        }
        return supported;
    }
}
