package app.upload;

import java.io.File;

/**
 * A key store of the given type kept in a file.
 */
public class FileKeyStoreManager extends KeyStoreManager {

    public FileKeyStoreManager(String type, File file, KeyStorePassword storePassword,
            KeyStorePassword keyPassword) {
        super(type, file, storePassword, keyPassword);
    }
}
