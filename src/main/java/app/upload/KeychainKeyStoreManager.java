package app.upload;

/**
 * A key store that the operating system keeps (a keychain), loaded by type with no file or password.
 */
public class KeychainKeyStoreManager extends KeyStoreManager {

    public KeychainKeyStoreManager(String type) {
        super(type, null, null, null);
    }
}
