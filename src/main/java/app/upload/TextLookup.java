/*
 * Declares a text lookup: key and prefix checks, a three-argument lookup, loading from a Reader,
 * and listener registration.
 */
package app.upload;

import java.io.IOException;
import java.io.Reader;

public interface TextLookup {

    boolean contains(String key);

    String lookup(String termId, String path, String dictionary);

    boolean load(Reader input) throws IOException;

    boolean containsPrefix(String prefix);

    void addListener(Configurable listener);

}
