package app.upload;

import java.security.KeyStore;
import java.util.Enumeration;

import javax.net.ssl.X509TrustManager;

/**
 * A key store as the trust classes read it: its entries and a trust manager over them.
 */
public interface KeyStoreProvider {

    boolean hasCertificates();

    X509TrustManager getTrustManager();

    Enumeration<String> aliases();

    KeyStore.Entry getEntry(String alias);
}
