package app.upload;

import java.io.File;

/**
 * A Java key store (JKS) kept in a file.
 */
public class JavaKeyStoreManager extends KeyStoreManager {

    public JavaKeyStoreManager(File file, KeyStorePassword storePassword,
            KeyStorePassword keyPassword) {
        super("JKS", file, storePassword, keyPassword);
    }
}
