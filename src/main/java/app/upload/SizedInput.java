package app.upload;

/**
 * An input that knows how many bytes it holds.
 */
public interface SizedInput {

    long size();
}
