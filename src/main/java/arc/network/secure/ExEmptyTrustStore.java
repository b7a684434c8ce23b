package arc.network.secure;

import java.security.cert.CertificateException;

/**
 * A certificate chain was checked against a trust store that holds no certificates.
 */
public class ExEmptyTrustStore extends CertificateException {

    public ExEmptyTrustStore() {
        super("The trust store holds no certificates");
    }
}
