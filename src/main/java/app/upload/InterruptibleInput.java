package app.upload;

/**
 * An input that an unbounded copy may stop reading early (when isRunning() turns false).
 */
public interface InterruptibleInput {

    default boolean isRunning() {
        return true;
    }

    boolean isRandomAccess();
}
