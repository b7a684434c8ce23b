/*
 * Builds a key store manager from a key store config. When the config gives no store type, the
 * JVM's KeyStore default type is used. The type then picks a keychain manager, a Java key store
 * manager, or a file-based manager for any other type.
 */
package arc.network.secure;

import app.upload.KeyStoreManager;
import app.upload.KeychainKeyStoreManager;
import app.upload.JavaKeyStoreManager;
import app.upload.FileKeyStoreManager;
import app.upload.KeyStoreConfig;
import app.upload.KeyStoreProvider;
import app.upload.KeyStorePassword;

import java.io.File;
import java.security.KeyStore;

public class KeyStoreManagerFactory {

    public KeyStoreProvider create(KeyStoreConfig keyStoreConfig) {

        String storeType = keyStoreConfig.getType();
        if (storeType == null) {
            storeType = KeyStore.getDefaultType();
        }

        File storeFile = keyStoreConfig.getFile();
        KeyStorePassword storePassword = keyStoreConfig.getStorePassword();
        KeyStorePassword keyPassword = keyStoreConfig.getKeyPassword();

        KeyStoreManager manager;
        // The keychain branch passes only the type; the other two branches take the file and both
        // passwords read above.
        if (ExternalStore.valueFor(storeType) == ExternalStore.KEYCHAINSTORE) {
            manager = new KeychainKeyStoreManager(storeType);
        } else if (ExternalStore.valueFor(storeType) == ExternalStore.JAVA) {
            manager = new JavaKeyStoreManager(storeFile, storePassword,
                    keyPassword);
        } else {
            manager = new FileKeyStoreManager(storeType, storeFile,
                    storePassword, keyPassword);
        }
        return manager;
    }
}
