package app.upload;

/**
 * A password of a key store or of the keys in it, handed out as characters.
 */
public interface KeyStorePassword {

    char[] getChars();
}
