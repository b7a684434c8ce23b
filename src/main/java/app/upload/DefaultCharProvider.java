/*
 * Supplies a KeyStorePassword whose getChars returns one static array shared by all instances.
 */
package app.upload;

/**
 * Provides a default password
 *
 */
public class DefaultCharProvider implements KeyStorePassword {

    static final private char []DEFAULT_CHARS = new char[] { 'z' };

    @Override
    public char[] getChars() {
        return DEFAULT_CHARS;
    }

}
