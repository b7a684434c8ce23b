/*
 * Supplies a KeyStorePassword whose getChars returns the very array passed to the constructor, not
 * a copy.
 */
package app.upload;

/**
 * Provides a fixed character array
 *
 */
public class CharArrayProvider implements KeyStorePassword {

    private char[] chars;

    public CharArrayProvider(char[] chars) {
        this.chars = chars;
    }

    @Override
    public char[] getChars() {
        return chars;
    }
}
