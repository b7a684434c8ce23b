/*
 * Holds a key store's type, file and passwords and builds the KeyStore lazily on the first call to
 * keyStore(), caching it for later calls. Every public method goes through keyStore(), so after
 * the first successful load the file is not read again. @SneakyThrows lets checked exceptions from
 * loading, alias listing and entry lookup escape undeclared.
 */
package app.upload;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.Enumeration;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import lombok.SneakyThrows;

/**
 * A java.security.KeyStore of a given type, loaded on first use from its file (or from the platform when there is none).
 */
public abstract class KeyStoreManager implements KeyStoreProvider {

    protected KeyStoreManager(String type, File file, KeyStorePassword storePassword,
            KeyStorePassword keyPassword) {
        this.type = type;
        this.file = file;
        this.storePassword = storePassword;
        this.keyPassword = keyPassword;
    }

    @SneakyThrows
    protected synchronized KeyStore keyStore() {
        if (store == null) {
            KeyStore ks = KeyStore.getInstance(type);
            char[] password = storePassword == null ? null : storePassword.getChars();
            if (file != null && file.exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    ks.load(in, password);
                }
            } else {
                // With no file, the store is initialised from no stream; any entries it then holds
                // come from the type's provider, which gives an empty store for a file-backed type
                // such as JKS.
                ks.load(null, password);
            }
            store = ks;
        }
        return store;
    }

    @Override
    @SneakyThrows
    public boolean hasCertificates() {
        // Only certificate entries count; a store that holds just private keys gives false.
        Enumeration<String> e = aliases();
        while (e.hasMoreElements()) {
            if (keyStore().isCertificateEntry(e.nextElement())) {
                return true;
            }
        }
        return false;
    }

    @Override
    @SneakyThrows
    public X509TrustManager getTrustManager() {
        // The factory is built from this store, so only its certificates are trusted; null is
        // returned when the factory makes no X509TrustManager.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore());
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        return null;
    }

    @Override
    @SneakyThrows
    public Enumeration<String> aliases() {
        return keyStore().aliases();
    }

    @Override
    @SneakyThrows
    public KeyStore.Entry getEntry(String alias) {
        KeyStore ks = keyStore();
        // Certificate entries carry no password; key entries are opened with the key password,
        // or the store password when there is none.
        KeyStorePassword password = keyPassword != null ? keyPassword : storePassword;
        if (ks.isCertificateEntry(alias) || password == null) {
            return ks.getEntry(alias, null);
        }
        return ks.getEntry(alias, new KeyStore.PasswordProtection(password.getChars()));
    }

    private final String type;
    private final File file;
    private final KeyStorePassword storePassword;
    private final KeyStorePassword keyPassword;
    /**
     * Null until keyStore() first succeeds; it is read and written only inside that synchronized
     * method.
     */
    private KeyStore store;
}
