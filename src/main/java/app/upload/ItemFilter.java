package app.upload;

import java.io.IOException;
import java.io.Reader;

/**
 * The terms of a named dictionary: accepts and looks up terms; also serves as the dictionary's
 * lookup and validator.
 */
public interface ItemFilter {

    boolean accepts(String term);

    void setListener(ItemListener listener);

    String resolve(String id, String path, String rootId);

    boolean contains(String id);

    boolean acceptsReader(Reader reader) throws IOException;

    /**
     * Whether filter() can map values in the given context.
     */
    default boolean supports(String context) {
        return false;
    }

    default Object filter(String value, String context, Object root) {
        return resolve(value, context, root == null ? null : root.toString());
    }

    default boolean contains(Reader reader) throws IOException {
        return acceptsReader(reader);
    }

    default boolean validate(Reader reader) throws IOException {
        return acceptsReader(reader);
    }

    default void addListener(ItemListener listener) {
        setListener(listener);
    }

    default void configure(Configurable listener) {
        setListener(listener);
    }
}
