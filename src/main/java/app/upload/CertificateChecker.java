/*
 * Receives a client or server certificate chain together with its algorithm name.
 */
package app.upload;

import java.security.cert.X509Certificate;

public interface CertificateChecker {
    void onClientCertificate(X509Certificate[] chain, String algorithm);

    void onServerCertificate(X509Certificate[] chain, String algorithm);
}
