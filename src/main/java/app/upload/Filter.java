package app.upload;

/**
 * Decides whether a value is kept.
 */
public abstract class Filter {

    public abstract boolean accepts(Object value);
}
