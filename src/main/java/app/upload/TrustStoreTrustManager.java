/*
 * Implements X509TrustManager on top of a KeyStoreProvider. Both trust checks reject an empty
 * store by throwing ExEmptyTrustStore. Otherwise they delegate to a trust manager fetched from the
 * store on each call. getAcceptedIssuers lists the certificates held in the store's
 * trusted-certificate entries.
 */
package app.upload;

import arc.network.secure.ExEmptyTrustStore;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.List;

import javax.net.ssl.X509TrustManager;

class TrustStoreTrustManager implements X509TrustManager {
    private final KeyStoreProvider trustStore;

    public TrustStoreTrustManager(KeyStoreProvider trustStore) {
        this.trustStore = trustStore;
    }

    @Override
    public void checkClientTrusted(java.security.cert.X509Certificate[] chain,
            String authType) throws CertificateException {
        // The empty-store check comes first, so the delegate is never asked about a chain when the
        // store holds no certificates.
        if (!trustStore.hasCertificates()) {
            throw new ExEmptyTrustStore();
        }
        // The delegate is fetched from the store per call rather than kept in a field.
        X509TrustManager trustManager = trustStore.getTrustManager();
        trustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(java.security.cert.X509Certificate[] chain,
            String authType) throws CertificateException {
        if (!trustStore.hasCertificates()) {
            throw new ExEmptyTrustStore();
        }
        X509TrustManager trustManager = trustStore.getTrustManager();
        trustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // issuerList stays null until the first trusted entry, so ListUtils.append receives null
        // on its first call.
        List<X509Certificate> issuerList = null;
        Enumeration<String> aliases = trustStore.aliases();
        while (aliases.hasMoreElements()) {
            String alias = aliases.nextElement();
            KeyStore.Entry entry = trustStore.getEntry(alias);
            // Entries of other kinds, such as private key entries, are skipped.
            if (entry instanceof KeyStore.TrustedCertificateEntry) {
                KeyStore.TrustedCertificateEntry trustedCert = (KeyStore.TrustedCertificateEntry) entry;
                X509Certificate issuer = (X509Certificate) trustedCert
                        .getTrustedCertificate();
                issuerList = ListUtils.append(issuerList, issuer);
            }
        }
        // A store with no trusted entries yields an empty array, never null.
        if (issuerList == null) {
            return new X509Certificate[0];
        } else {
            return issuerList.toArray(new X509Certificate[issuerList.size()]);
        }
    }
}
