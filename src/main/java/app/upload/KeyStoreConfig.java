package app.upload;

import java.io.File;

/**
 * Where a key store is and how it is opened: its type, file and passwords.
 */
public interface KeyStoreConfig {

    String getType();

    File getFile();

    KeyStorePassword getStorePassword();

    KeyStorePassword getKeyPassword();
}
